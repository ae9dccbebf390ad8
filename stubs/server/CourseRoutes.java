package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in backend: the home page (banners, fine courses), the course catalogue and a
 * block's videos, a video's details, search, comments, collecting, the exam questions and the
 * study record.
 */
final class CourseRoutes {

    private CourseRoutes() {
    }

    /** A video row as the course lists read it (CourseItemInfoBean, HomeFineClassBean). */
    static JSONObject videoItem(JSONObject v) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"vid", "title", "brief", "img", "url", "videoUrl", "lectureurl", "block", "type"}) {
            o.put(k, v.getString(k));
        }
        o.put("view", String.valueOf(v.getIntValue("view")));
        o.put("free", v.getIntValue("free"));
        return o;
    }

    static boolean collected(StubServer s, JSONObject u, String vid) {
        if (u == null) {
            return false;
        }
        for (Object o : s.list("collects")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("userId") == u.getIntValue("id") && vid.equals(c.getString("videoId"))) {
                return true;
            }
        }
        return false;
    }

    /** A comment row (DiscussBean, CommentListBean) with the names of its writer and addressee. */
    static JSONObject commentRow(StubServer s, JSONObject c, JSONObject me, String likeKind) {
        JSONObject o = new JSONObject(true);
        JSONObject w = s.find("users", "id", c.getIntValue("userId"));
        JSONObject to = s.find("users", "id", c.getString("repdUserId"));
        o.put("id", c.getIntValue("id"));
        o.put("userid", c.getString("userId"));
        o.put("username", w == null ? "" : w.getString("name"));
        o.put("userface", w == null ? "" : w.getString("face"));
        o.put("content", c.getString("content"));
        o.put("addtime", c.getString("addtime"));
        o.put("parentid", c.getIntValue("parentId"));
        o.put("pids", c.getString("pids"));
        o.put("repduserid", to == null ? "" : to.getString("id"));
        o.put("repdusername", to == null ? "" : to.getString("name"));
        o.put("repduserface", to == null ? "" : to.getString("face"));
        o.put("repdcontent", "");
        o.put("applystatus", "1");
        o.put("delflag", "0");
        o.put("approvalcount", likeKind == null ? c.getIntValue("likes") : ForumRoutes.likeCount(s, likeKind, c));
        o.put("isapproval", likeKind != null && me != null && ForumRoutes.liked(s, likeKind, c.getIntValue("id"), me) ? 1 : 0);
        return o;
    }

    /**
     * One page of a thread's comments: the top-level ones, newest first, each with its replies
     * (every later comment under it) in replyList; totalRecords counts them all.
     */
    static JSONObject commentPage(StubServer s, String list, String key, String owner, int start, int limit,
                                  JSONObject me, String likeKind) {
        List<JSONObject> top = new ArrayList<JSONObject>();
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Object o : s.list(list)) {
            JSONObject c = (JSONObject) o;
            if (owner.equals(c.getString(key))) {
                all.add(c);
                if (c.getIntValue("rootId") == 0) {
                    top.add(0, c);
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, start); i < top.size() && i < start + limit; i++) {
            JSONObject c = top.get(i);
            JSONObject row = commentRow(s, c, me, likeKind);
            JSONArray replies = new JSONArray();
            for (JSONObject r : all) {
                if (r.getIntValue("rootId") == c.getIntValue("id")) {
                    replies.add(commentRow(s, r, me, likeKind));
                }
            }
            row.put("replyList", replies);
            page.add(row);
        }
        JSONObject obj = new JSONObject(true);
        obj.put("entityList", page);
        obj.put("totalRecords", all.size());
        obj.put("totalPages", (top.size() + limit - 1) / limit);
        return obj;
    }

    /**
     * Stores a comment. parentId names the comment answered (0 for a top-level one); rootId is the
     * top-level comment it hangs under, and pids the chain of ids above it.
     */
    static JSONObject addComment(StubServer s, String list, String key, String owner, JSONObject u, StubServer.Req q) {
        JSONObject parent = null;
        int parentId = q.getInt("parentId", 0);
        if (parentId != 0) {
            parent = s.find(list, "id", parentId);
            if (parent == null || !owner.equals(parent.getString(key))) {
                return null;
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId());
        c.put(key, owner);
        c.put("userId", u.getIntValue("id"));
        c.put("content", q.get("content"));
        c.put("addtime", StubServer.now());
        c.put("parentId", parentId);
        c.put("rootId", parent == null ? 0 : parent.getIntValue("rootId") == 0 ? parentId : parent.getIntValue("rootId"));
        c.put("pids", parent == null ? "0," : parent.getString("pids") + parentId + ",");
        c.put("repdUserId", parent == null ? q.get("repdUserId") : parent.getString("userId"));
        c.put("likes", 0);
        s.list(list).add(c);
        return c;
    }

    static void register(final StubServer s) {
        s.route("api/Edu/bannerDetail.json", q -> StubServer.ok(s.list("banners")));

        s.route("api/Edu/education/qualitycourse.json", q -> {
            JSONArray a = new JSONArray();
            for (Object o : s.list("videos")) {
                JSONObject v = (JSONObject) o;
                if (v.getBooleanValue("quality")) {
                    a.add(videoItem(v));
                }
            }
            return StubServer.ok(a);
        });

        s.route("education/getcatalog.json", q -> StubServer.ok(s.list("catalog")));

        s.route("api/Edu/education/videoinfoByBlockId.json", q -> {
            String block = q.get("blockId");
            if (s.find("catalog", "blockid", block) == null) {
                return StubServer.fail("没有该课程分类");
            }
            JSONArray a = new JSONArray();
            for (Object o : s.list("videos")) {
                JSONObject v = (JSONObject) o;
                if (block.equals(v.getString("block"))) {
                    a.add(videoItem(v));
                }
            }
            return StubServer.ok(a);
        });

        s.route("api/Edu/education/getVideoInfoExamInfoByVid.json", q -> {
            JSONObject v = s.find("videos", "vid", q.get("vid"));
            if (v == null) {
                // The home banner of the article type asks this path with a topic's id.
                JSONObject t = s.find("topics", "id", q.get("vid"));
                return t == null ? StubServer.fail("没有该视频") : StubServer.ok(ForumRoutes.fineTalk(s, t));
            }
            v.put("view", v.getIntValue("view") + 1);
            JSONObject o = videoItem(v);
            o.put("free", String.valueOf(v.getIntValue("free")));
            o.put("iscollect", collected(s, s.user(q), v.getString("vid")) ? "1" : "0");
            o.put("collectnum", v.getIntValue("collectnum"));
            JSONArray exams = new JSONArray();
            JSONArray ids = v.getJSONArray("questions");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject e = new JSONObject();
                e.put("questionId", ids.getString(i));
                exams.add(e);
            }
            JSONObject info = new JSONObject();
            info.put("obj", exams);
            o.put("examInfoList", info);
            return StubServer.ok(o);
        });

        s.route("api/Edu/getVideoListByKey.json", q -> {
            String key = q.get("title").toLowerCase();
            JSONArray a = new JSONArray();
            for (Object o : s.list("videos")) {
                JSONObject v = (JSONObject) o;
                if (!key.isEmpty() && v.getString("title").toLowerCase().contains(key)) {
                    a.add(videoItem(v));
                }
            }
            JSONObject obj = new JSONObject(true);
            obj.put("totalRecords", a.size());
            obj.put("entityList", a);
            return StubServer.ok(obj);
        });

        s.route("api/Tutorial/getReply.json", q -> {
            String vid = q.get("forumTopicId");
            if (s.find("videos", "vid", vid) == null) {
                return StubServer.fail("没有该视频");
            }
            JSONObject page = commentPage(s, "videoComments", "vid", vid, q.getInt("start", 0),
                    Math.max(1, q.getInt("limit", 10)), s.user(q), null);
            // The video's comment list (DetailFragment) shows one nested reply per comment, read
            // from the row's repd* fields: they carry the newest reply, and are absent without one.
            for (Object o : page.getJSONArray("entityList")) {
                JSONObject row = (JSONObject) o;
                JSONArray replies = row.getJSONArray("replyList");
                JSONObject r = replies.isEmpty() ? null : replies.getJSONObject(replies.size() - 1);
                row.put("repduserid", r == null ? null : r.getString("userid"));
                row.put("repdusername", r == null ? null : r.getString("username"));
                row.put("repduserface", r == null ? null : r.getString("userface"));
                row.put("repdcontent", r == null ? null : r.getString("content"));
            }
            return StubServer.ok(page);
        });

        s.userRoute("api/Tutorial/addEduTutorialReply.json", (q, u) -> {
            String vid = q.get("forumTopicId");
            if (s.find("videos", "vid", vid) == null) {
                return StubServer.fail("没有该视频");
            }
            if (q.get("content").isEmpty()) {
                return StubServer.fail("评论内容不能为空");
            }
            JSONObject c = addComment(s, "videoComments", "vid", vid, u, q);
            if (c == null) {
                return StubServer.fail("没有该评论");
            }
            JSONObject obj = new JSONObject();
            obj.put("id", c.getString("id"));
            return StubServer.ok(obj, "评论成功");
        });

        s.userRoute("api/Tutorial/collect.json", (q, u) -> {
            JSONObject v = s.find("videos", "vid", q.get("videoId"));
            if (v == null) {
                return StubServer.fail("没有该视频");
            }
            boolean has = collected(s, u, v.getString("vid"));
            JSONObject obj = new JSONObject();
            if ("2".equals(q.get("isCollect"))) {
                if (!has) {
                    return StubServer.fail("未收藏该视频");
                }
                JSONArray cs = s.list("collects");
                for (int i = cs.size() - 1; i >= 0; i--) {
                    JSONObject c = cs.getJSONObject(i);
                    if (c.getIntValue("userId") == u.getIntValue("id") && v.getString("vid").equals(c.getString("videoId"))) {
                        cs.remove(i);
                    }
                }
                v.put("collectnum", Math.max(0, v.getIntValue("collectnum") - 1));
                obj.put("id", v.getString("vid"));
                return StubServer.ok(obj, "已取消收藏");
            }
            if (!has) {
                JSONObject c = new JSONObject(true);
                c.put("id", s.nextId());
                c.put("userId", u.getIntValue("id"));
                c.put("videoId", v.getString("vid"));
                c.put("addTime", StubServer.now());
                s.list("collects").add(0, c);
                v.put("collectnum", v.getIntValue("collectnum") + 1);
            }
            obj.put("id", v.getString("vid"));
            return StubServer.ok(obj, "收藏成功");
        });

        s.userRoute("api/Tutorial/getCollect.json", (q, u) -> {
            JSONArray a = new JSONArray();
            for (Object o : s.list("collects")) {
                JSONObject c = (JSONObject) o;
                JSONObject v = s.find("videos", "vid", c.getString("videoId"));
                if (c.getIntValue("userId") != u.getIntValue("id") || v == null) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", c.getString("id"));
                row.put("videoId", v.getString("vid"));
                row.put("title", v.getString("title"));
                row.put("img", v.getString("img"));
                JSONObject seen = studyRow(s, u, v.getString("vid"));
                row.put("isComplete", seen != null && seen.getBooleanValue("complete") ? "1" : "0");
                row.put("lastStdTime", seen == null ? "" : seen.getString("time"));
                row.put("isDel", false);
                a.add(row);
            }
            return StubServer.ok(a);
        });

        // ---- exam questions of a video, and the study record

        s.route("api/Edu/education/uexaminfobyid.json", q -> {
            JSONObject e = s.find("questions", "questionId", q.get("questionId"));
            if (e == null) {
                return StubServer.fail("没有该题目");
            }
            JSONObject o = new JSONObject(true);
            o.put("questionId", e.getString("questionId"));
            o.put("title", e.getString("title"));
            o.put("options", e.getJSONArray("options"));
            return StubServer.ok(o);
        });

        s.userRoute("api/Edu/education/updexaminfo.json", (q, u) -> {
            JSONObject e = s.find("questions", "questionId", q.get("questionId"));
            if (e == null) {
                return StubServer.fail("没有该题目");
            }
            if (q.get("answer").isEmpty()) {
                return StubServer.fail("请选择答案");
            }
            boolean right = e.getString("answer").equals(q.get("answer"));
            JSONArray done = u.getJSONArray("answered");
            if (done == null) {
                done = new JSONArray();
                u.put("answered", done);
            }
            if (!done.contains(e.getString("questionId"))) {
                // The first answer to the last open question of a video completes its test, once.
                done.add(e.getString("questionId"));
                for (Object o : s.list("videos")) {
                    JSONObject v = (JSONObject) o;
                    JSONArray ids = v.getJSONArray("questions");
                    if (ids != null && ids.contains(e.getString("questionId")) && done.containsAll(ids)) {
                        s.addScore(u, 20, "完成项目检测：" + v.getString("title"));
                    }
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("questionId", e.getString("questionId"));
            o.put("correct", right);
            o.put("answer", e.getString("answer"));
            o.put("analysis", e.getString("analysis"));
            return StubServer.ok(o, right ? "回答正确" : "回答错误");
        });

        s.userRoute("api/Edu/education/updvideoinfo.json", (q, u) -> {
            JSONObject v = s.find("videos", "vid", q.get("vid"));
            if (v == null) {
                return StubServer.fail("没有该视频");
            }
            JSONObject row = studyRow(s, u, v.getString("vid"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("userId", u.getIntValue("id"));
                row.put("vid", v.getString("vid"));
                s.list("studyLog").add(row);
            }
            row.put("time", StubServer.now());
            if ("1".equals(q.get("complete")) && !row.getBooleanValue("complete")) {
                // A section watched to the end earns its points once.
                row.put("complete", true);
                s.addScore(u, 10, "观看课程：" + v.getString("title"));
            }
            JSONArray days = u.getJSONArray("studyDays");
            if (days == null) {
                days = new JSONArray();
                u.put("studyDays", days);
            }
            if (!days.contains(StubServer.today())) {
                days.add(StubServer.today());
            }
            return StubServer.ok(row);
        });
    }

    static JSONObject studyRow(StubServer s, JSONObject u, String vid) {
        for (Object o : s.list("studyLog")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("userId") == u.getIntValue("id") && vid.equals(r.getString("vid"))) {
                return r;
            }
        }
        return null;
    }
}
