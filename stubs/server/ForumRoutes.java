package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in backend: the forum. Topic lists (paged, by time or by heat, searched by
 * content), a topic's details, its replies, likes of topics and replies, a new topic, and the
 * topics that the home page shows.
 */
final class ForumRoutes {

    private ForumRoutes() {
    }

    /** Likes of a topic or reply: the seeded count plus the users' likes stored. */
    static int likeCount(StubServer s, String kind, JSONObject row) {
        int n = row.getIntValue("likes");
        for (Object o : s.list("likes")) {
            JSONObject l = (JSONObject) o;
            if (kind.equals(l.getString("kind")) && l.getIntValue("targetId") == row.getIntValue("id")) {
                n++;
            }
        }
        return n;
    }

    static JSONObject likeRow(StubServer s, String kind, int targetId, JSONObject u) {
        for (Object o : s.list("likes")) {
            JSONObject l = (JSONObject) o;
            if (kind.equals(l.getString("kind")) && l.getIntValue("targetId") == targetId
                    && l.getIntValue("userId") == u.getIntValue("id")) {
                return l;
            }
        }
        return null;
    }

    static boolean liked(StubServer s, String kind, int targetId, JSONObject u) {
        return likeRow(s, kind, targetId, u) != null;
    }

    static int replyCount(StubServer s, JSONObject t) {
        int n = 0;
        for (Object o : s.list("forumReplies")) {
            if (t.getString("id").equals(((JSONObject) o).getString("topicId"))) {
                n++;
            }
        }
        return n;
    }

    /** A topic as TalkListBean reads it, for the user me (may be null). */
    static JSONObject talk(StubServer s, JSONObject t, JSONObject me) {
        JSONObject w = s.find("users", "id", t.getIntValue("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", t.getIntValue("id"));
        o.put("forumTopicId", t.getIntValue("id"));
        o.put("forumReplyId", 0);
        o.put("userId", t.getIntValue("userId"));
        o.put("userName", w == null ? "" : w.getString("name"));
        o.put("userTitle", StubServer.grade(w == null ? 0 : w.getIntValue("score")));
        o.put("face", w == null ? "" : w.getString("face"));
        o.put("userface", w == null ? "" : w.getString("face"));
        o.put("title", t.getString("title"));
        o.put("content", t.getString("content"));
        o.put("delContent", "");
        o.put("replyCount", String.valueOf(replyCount(s, t)));
        o.put("addTime", t.getString("addTime"));
        o.put("newReplyTime", t.getString("newReplyTime"));
        o.put("applyStatus", "1");
        o.put("approvalCount", String.valueOf(likeCount(s, "topic", t)));
        o.put("noApprovalCount", "0");
        o.put("isApproval", me != null && liked(s, "topic", t.getIntValue("id"), me) ? 1 : 0);
        o.put("isNoApproval", 0);
        o.put("noApplyCount", 0);
        o.put("isCollect", 0);
        o.put("collectCount", "0");
        o.put("seeCount", t.getIntValue("seeCount"));
        o.put("topicFace", t.getString("topicFace") == null ? "" : t.getString("topicFace"));
        o.put("sharCount", "0");
        o.put("belonged", "");
        JSONArray labels = new JSONArray();
        JSONArray names = t.getJSONArray("labels");
        for (int i = 0; names != null && i < names.size(); i++) {
            JSONObject l = new JSONObject(true);
            l.put("id", i + 1);
            l.put("forumTopicId", t.getString("id"));
            l.put("label", names.getString(i));
            l.put("addTime", t.getString("addTime"));
            labels.add(l);
        }
        o.put("labelList", labels);
        return o;
    }

    /** A topic as HomeFineTalkBean reads it (the face is loaded as is, so a full URL). */
    static JSONObject fineTalk(StubServer s, JSONObject t) {
        JSONObject w = s.find("users", "id", t.getIntValue("userId"));
        JSONObject o = new JSONObject(true);
        o.put("name", w == null ? "" : w.getString("name"));
        o.put("face", w == null ? "" : StubServer.fileUrl(w.getString("face")));
        o.put("forumTopicId", t.getString("id"));
        o.put("title", t.getString("title"));
        o.put("replycount", String.valueOf(replyCount(s, t)));
        o.put("content", t.getString("content"));
        o.put("lasttime", t.getString("newReplyTime"));
        return o;
    }

    /** Topics, newest first (or, for orderType "1", most seen and replied first). */
    static List<JSONObject> topics(StubServer s, final boolean hot) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (Object o : s.list("topics")) {
            l.add((JSONObject) o);
        }
        Collections.sort(l, (a, b) -> {
            if (hot) {
                int c = Integer.compare(b.getIntValue("seeCount") + replyCount(s, b), a.getIntValue("seeCount") + replyCount(s, a));
                if (c != 0) {
                    return c;
                }
            }
            int c = b.getString("addTime").compareTo(a.getString("addTime"));
            return c != 0 ? c : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
        });
        return l;
    }

    static void register(final StubServer s) {
        s.route("api/ForumTopic/queryQualityForumTopic.json", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : topics(s, false)) {
                if (t.getBooleanValue("quality")) {
                    a.add(fineTalk(s, t));
                }
            }
            return StubServer.ok(a);
        });

        s.route("api/ForumTopic/recommendedNews.json", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : topics(s, false)) {
                if (t.getBooleanValue("news")) {
                    JSONObject w = s.find("users", "id", t.getIntValue("userId"));
                    JSONObject o = new JSONObject(true);
                    o.put("id", t.getString("id"));
                    o.put("title", t.getString("title"));
                    o.put("seecount", String.valueOf(t.getIntValue("seeCount")));
                    o.put("replycount", String.valueOf(replyCount(s, t)));
                    o.put("topicface", t.getString("topicFace") == null ? "" : t.getString("topicFace"));
                    o.put("face", w == null ? "" : w.getString("face"));
                    o.put("addtime", t.getString("addTime"));
                    o.put("userId", t.getString("userId"));
                    a.add(o);
                }
            }
            return StubServer.ok(a);
        });

        s.route("api/ForumTopic/forumTopicListPage.json", q -> {
            String key = q.get("content").toLowerCase();
            int start = Math.max(0, q.getInt("start", 0));
            int limit = Math.max(1, q.getInt("limit", 10));
            JSONObject me = s.user(q);
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject t : topics(s, "1".equals(q.get("orderType")))) {
                if (key.isEmpty() || t.getString("title").toLowerCase().contains(key)
                        || t.getString("content").toLowerCase().contains(key)) {
                    hits.add(t);
                }
            }
            JSONArray page = new JSONArray();
            for (int i = start; i < hits.size() && i < start + limit; i++) {
                page.add(talk(s, hits.get(i), me));
            }
            JSONObject obj = new JSONObject(true);
            obj.put("entityList", page);
            obj.put("totalRecords", hits.size());
            obj.put("totalPages", (hits.size() + limit - 1) / limit);
            return StubServer.ok(obj);
        });

        s.route("api/ForumTopic/forumDetailsById.json", q -> {
            JSONObject t = s.find("topics", "id", q.get("id"));
            if (t == null) {
                return StubServer.fail("没有该话题");
            }
            t.put("seeCount", t.getIntValue("seeCount") + 1);
            return StubServer.ok(talk(s, t, s.user(q)));
        });

        s.route("api/ForumTopic/getReply.json", q -> {
            String id = q.get("forumTopicId");
            if (s.find("topics", "id", id) == null) {
                return StubServer.fail("没有该话题");
            }
            JSONObject page = CourseRoutes.commentPage(s, "forumReplies", "topicId", id, q.getInt("start", 0),
                    Math.max(1, q.getInt("limit", 6)), s.user(q), "reply");
            for (Object o : page.getJSONArray("entityList")) {
                JSONObject r = (JSONObject) o;
                r.put("parentid", r.getString("parentid"));
            }
            return StubServer.ok(page);
        });

        s.userRoute("api/ForumTopic/addForumReply.json", (q, u) -> {
            JSONObject t = s.find("topics", "id", q.get("forumTopicId"));
            if (t == null) {
                return StubServer.fail("没有该话题");
            }
            if (q.get("content").isEmpty()) {
                return StubServer.fail("评论内容不能为空");
            }
            JSONObject c = CourseRoutes.addComment(s, "forumReplies", "topicId", t.getString("id"), u, q);
            if (c == null) {
                return StubServer.fail("没有该评论");
            }
            t.put("newReplyTime", c.getString("addtime"));
            return StubServer.ok(c.getString("id"), "评论成功");
        });

        s.userRoute("api/ForumTopic/updReplyLike.json", (q, u) -> {
            JSONObject r = s.find("forumReplies", "id", q.get("forumReplyId").isEmpty() ? q.get("id") : q.get("forumReplyId"));
            if (r == null) {
                return StubServer.fail("没有该评论");
            }
            return like(s, "reply", r, u, q.getInt("approvalCount", 1));
        });

        s.userRoute("api/ForumTopic/updForumTopicLike.json", (q, u) -> {
            JSONObject t = s.find("topics", "id", q.get("id").isEmpty() ? q.get("forumTopicId") : q.get("id"));
            if (t == null) {
                return StubServer.fail("没有该话题");
            }
            return like(s, "topic", t, u, q.getInt("approvalCount", 1));
        });

        s.userRoute("api/ForumTopic/addForumTopic.json", (q, u) -> {
            if (q.get("title").isEmpty()) {
                return StubServer.fail("标题不能为空");
            }
            if (q.get("content").isEmpty()) {
                return StubServer.fail("内容不能为空");
            }
            JSONObject t = new JSONObject(true);
            t.put("id", s.nextId());
            t.put("userId", u.getIntValue("id"));
            t.put("title", q.get("title"));
            t.put("content", q.get("content"));
            t.put("addTime", StubServer.now());
            t.put("newReplyTime", t.getString("addTime"));
            t.put("seeCount", 0);
            t.put("likes", 0);
            Matcher m = Pattern.compile("src=\"[^\"]*/files/([^\"/]+)\"").matcher(q.get("content"));
            t.put("topicFace", m.find() ? m.group(1) : "");
            t.put("labels", new JSONArray());
            s.list("topics").add(t);
            return StubServer.ok(t.getString("id"), "发布成功");
        });
    }

    /** Adds (delta > 0) or takes back (delta < 0) the user's like; obj is the new count. */
    private static JSONObject like(StubServer s, String kind, JSONObject row, JSONObject u, int delta) {
        JSONObject l = likeRow(s, kind, row.getIntValue("id"), u);
        if (delta > 0 && l == null) {
            l = new JSONObject(true);
            l.put("kind", kind);
            l.put("targetId", row.getIntValue("id"));
            l.put("userId", u.getIntValue("id"));
            l.put("addTime", StubServer.now());
            s.list("likes").add(0, l);
        } else if (delta < 0 && l != null) {
            s.list("likes").remove(l);
        }
        return StubServer.ok(String.valueOf(likeCount(s, kind, row)));
    }
}
