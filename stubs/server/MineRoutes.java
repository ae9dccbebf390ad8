/*
 * Registers personal-area routes on a StubServer, each working on the server's in-memory lists and
 * user rows (sign-in days, badges, scoreLog, certificates, feedback, notices, forum replies, video
 * comments and likes) and answering through StubServer.ok, fail or needLogin. Most routes go
 * through userRoute, so they run only for a known token. Points move only through addScore, which
 * also writes the turnover rows that getScoreTurnover and scoredToday read back.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stand-in backend: the personal area. Daily sign-in, points and their turnover,
 * medals, the certificate, share points, feedback, system notices, and the user's own posts,
 * comments and likes with the replies and likes that others gave them.
 */
final class MineRoutes {

    private MineRoutes() {
    }

    /** The share types the app sends: 10 a course (video page), 11 the app (invite screen). */
    static final int SHARE_COURSE = 10;
    static final int SHARE_APP = 11;
    /** Shares of the app that earn points in a day (the points rules page). */
    static final int APP_SHARES_A_DAY = 3;

    /** Points each medal (badge1..badge5) costs. */
    static final int[] MEDAL_COST = {180, 380, 580, 780, 1080};

    static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }

    /** A row of the personal lists (DynamicFragment reads it as a plain JSON object). */
    static JSONObject dynamic(String userName, String content, String title, String addTime, String id, String type) {
        JSONObject o = new JSONObject(true);
        o.put("userName", userName);
        o.put("name", userName);
        o.put("content", content);
        o.put("title", title);
        o.put("addTime", addTime);
        o.put("id", id);
        o.put("forumTopicId", id);
        o.put("type", type);
        return o;
    }

    static String name(StubServer s, Object userId) {
        JSONObject u = s.find("users", "id", userId);
        return u == null ? "" : u.getString("name");
    }

    /** The comment c answers the user: it is addressed to them, or is a top-level reply on their topic. */
    private static boolean answers(StubServer s, JSONObject c, JSONObject u, JSONObject topic) {
        String me = u.getString("id");
        if (me.equals(c.getString("userId"))) {
            return false;
        }
        return me.equals(c.getString("repdUserId"))
                || (c.getIntValue("parentId") == 0 && topic != null && me.equals(topic.getString("userId")));
    }

    /** Replies by others to the user's topics and comments, forum and video, newest first. */
    static JSONArray repliesTo(StubServer s, JSONObject u) {
        JSONArray a = new JSONArray();
        for (Object o : s.list("forumReplies")) {
            JSONObject c = (JSONObject) o;
            JSONObject t = s.find("topics", "id", c.getString("topicId"));
            if (t != null && answers(s, c, u, t)) {
                a.add(0, dynamic(name(s, c.getString("userId")), c.getString("content"), t.getString("title"),
                        c.getString("addtime"), t.getString("id"), "0"));
            }
        }
        for (Object o : s.list("videoComments")) {
            JSONObject c = (JSONObject) o;
            JSONObject v = s.find("videos", "vid", c.getString("vid"));
            if (v != null && answers(s, c, u, null)) {
                a.add(0, dynamic(name(s, c.getString("userId")), c.getString("content"), v.getString("title"),
                        c.getString("addtime"), v.getString("vid"), "1"));
            }
        }
        a.sort((x, y) -> ((JSONObject) y).getString("addTime").compareTo(((JSONObject) x).getString("addTime")));
        return a;
    }

    static JSONObject page(JSONArray rows) {
        JSONObject obj = new JSONObject(true);
        obj.put("entityList", rows);
        obj.put("totalRecords", rows.size());
        return obj;
    }

    static void register(final StubServer s) {
        s.userRoute("api/UpdateUserScore/signIn.json", (q, u) -> {
            JSONArray days = u.getJSONArray("signDays");
            if (days == null) {
                days = new JSONArray();
                u.put("signDays", days);
            }
            if (days.contains(StubServer.today())) {
                return StubServer.fail("今天已经签到过了");
            }
            days.add(StubServer.today());
            s.addScore(u, 10, "每日签到");
            return StubServer.ok(String.valueOf(u.getIntValue("score")), "签到成功");
        });

        s.userRoute("api/UpdateUserScore/getScoreTurnover.json", (q, u) -> {
            String type = q.get("type").isEmpty() ? "1" : q.get("type");
            JSONArray a = new JSONArray();
            for (Object o : s.list("scoreLog")) {
                JSONObject r = (JSONObject) o;
                if (r.getIntValue("userId") == u.getIntValue("id") && type.equals(r.getString("type"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("addscore", r.getString("addscore"));
                    row.put("addtime", r.getString("addtime"));
                    row.put("detail", r.getString("detail"));
                    a.add(row);
                }
            }
            return StubServer.ok(a);
        });

        s.userRoute("api/UpdateUserScore/exchangeMedal.json", (q, u) -> {
            int type = q.getInt("type", 0);
            if (type < 1 || type > 5) {
                return StubServer.fail("没有该勋章");
            }
            JSONObject badges = badges(u);
            if (badges.getIntValue("badge" + type) > 0) {
                return StubServer.fail("已经拥有该勋章");
            }
            int cost = MEDAL_COST[type - 1];
            if (u.getIntValue("score") < cost) {
                return StubServer.fail("你还没有足够的积分哦");
            }
            s.addScore(u, -cost, "兑换勋章");
            badges.put("badge" + type, 1);
            return StubServer.ok(badges.toJSONString(), "兑换成功");
        });

        s.userRoute("api/UpdateUserScore/compoundBonus.json", (q, u) -> {
            JSONObject badges = badges(u);
            for (int i = 1; i <= 5; i++) {
                if (badges.getIntValue("badge" + i) == 0) {
                    return StubServer.fail("你需要集齐其他五个勋章才能兑换");
                }
            }
            for (int i = 1; i <= 5; i++) {
                badges.put("badge" + i, 0);
            }
            badges.put("badge6", badges.getIntValue("badge6") + 1);
            return StubServer.ok(badges.toJSONString(), "融合成功");
        });

        s.userRoute("api/UserInfo/getAnswerNum.json", (q, u) -> {
            JSONObject badges = badges(u);
            int n = 0;
            for (int i = 1; i <= 6; i++) {
                n += badges.getIntValue("badge" + i);
            }
            JSONObject obj = new JSONObject();
            obj.put("bonusnum", n);
            return StubServer.ok(obj);
        });

        s.userRoute("api/Tutorial/myCertificate.json", (q, u) -> {
            JSONObject kind = s.find("certificateKinds", "id", q.get("certificateId"));
            if (kind == null) {
                return StubServer.fail("没有该证书");
            }
            if (s.find("certificates", "userId", u.getIntValue("id")) != null) {
                return StubServer.fail("证书已经获得");
            }
            JSONObject c = new JSONObject(true);
            c.put("certificateId", kind.getString("id"));
            c.put("userId", u.getIntValue("id"));
            c.put("userName", u.getString("name"));
            c.put("name", kind.getString("name"));
            c.put("addTime", StubServer.now());
            s.list("certificates").add(c);
            return StubServer.ok(c, "获取成功");
        });

        s.userRoute("api/Tutorial/getCanChangeCertificate.json", (q, u) -> {
            JSONObject c = s.find("certificates", "userId", u.getIntValue("id"));
            return StubServer.ok(c == null ? "" : c.toJSONString());
        });

        s.userRoute("api/UpdateUserScore/addScoreByShare.json", (q, u) -> {
            int type = q.getInt("type", 0);
            if (type != SHARE_COURSE && type != SHARE_APP) {
                return StubServer.fail("没有该分享类型");
            }
            String detail = type == SHARE_COURSE ? "课程分享" : "APP分享";
            if (type == SHARE_APP && s.scoredToday(u, detail) >= APP_SHARES_A_DAY) {
                return StubServer.fail("今天的APP分享积分已达上限");
            }
            s.addScore(u, type == SHARE_COURSE ? 10 : 50, detail);
            return StubServer.ok(String.valueOf(u.getIntValue("score")), "分享成功");
        });

        s.route("api/Tutorial/feedback.json", q -> {
            if (q.get("content").isEmpty()) {
                return StubServer.fail("反馈内容不能为空");
            }
            JSONObject u = s.user(q);
            JSONObject f = new JSONObject(true);
            f.put("id", s.nextId());
            f.put("userId", u == null ? 0 : u.getIntValue("id"));
            f.put("content", q.get("content"));
            f.put("contactInformation", q.get("contactInformation"));
            f.put("fileUrl", q.get("fileUrl"));
            f.put("type", q.get("type"));
            f.put("addTime", StubServer.now());
            s.list("feedback").add(f);
            System.out.println("[feedback] " + f.toJSONString());
            return StubServer.ok(f.getString("id"), "提交成功");
        });

        s.route("api/Edu/getSysNotice.json", q -> {
            if (s.user(q) == null) {
                return StubServer.needLogin();
            }
            JSONArray a = new JSONArray();
            for (Object o : s.list("notices")) {
                JSONObject n = (JSONObject) o;
                a.add(dynamic("系统通知", n.getString("content"), n.getString("title"), n.getString("addTime"),
                        n.getString("id"), "2"));
            }
            return StubServer.ok(page(a));
        });

        s.userRoute("api/ForumTopic/myForumPage.json", (q, u) -> {
            JSONArray a = new JSONArray();
            if ("2".equals(q.get("type"))) {
                for (Object o : s.list("forumReplies")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject t = s.find("topics", "id", c.getString("topicId"));
                    if (t != null && u.getString("id").equals(c.getString("userId"))) {
                        a.add(0, dynamic(u.getString("name"), c.getString("content"), t.getString("title"),
                                c.getString("addtime"), t.getString("id"), "0"));
                    }
                }
                for (Object o : s.list("videoComments")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject v = s.find("videos", "vid", c.getString("vid"));
                    if (v != null && u.getString("id").equals(c.getString("userId"))) {
                        a.add(0, dynamic(u.getString("name"), c.getString("content"), v.getString("title"),
                                c.getString("addtime"), v.getString("vid"), "1"));
                    }
                }
            } else {
                for (JSONObject t : ForumRoutes.topics(s, false)) {
                    if (u.getString("id").equals(t.getString("userId"))) {
                        a.add(dynamic(u.getString("name"), plain(t.getString("content")), t.getString("title"),
                                t.getString("addTime"), t.getString("id"), "0"));
                    }
                }
            }
            return StubServer.ok(page(a));
        });

        s.userRoute("api/ForumTopic/getMyLike.json", (q, u) -> {
            JSONArray a = new JSONArray();
            for (Object o : s.list("likes")) {
                JSONObject l = (JSONObject) o;
                if (l.getIntValue("userId") != u.getIntValue("id")) {
                    continue;
                }
                JSONObject target = s.find("reply".equals(l.getString("kind")) ? "forumReplies" : "topics", "id", l.getString("targetId"));
                JSONObject t = target == null ? null : "reply".equals(l.getString("kind"))
                        ? s.find("topics", "id", target.getString("topicId")) : target;
                if (t != null) {
                    a.add(dynamic(name(s, target.getString("userId")), plain(target.getString("content")),
                            t.getString("title"), l.getString("addTime"), t.getString("id"), "0"));
                }
            }
            return StubServer.ok(a);
        });

        s.route("api/ForumTopic/queryMyForumReply.json", q -> {
            JSONObject u = s.user(q);
            return u == null ? StubServer.needLogin() : StubServer.ok(repliesTo(s, u));
        });

        s.userRoute("api/ForumTopic/queryMyCollect.json", (q, u) -> {
            JSONArray a = new JSONArray();
            for (Object o : s.list("likes")) {
                JSONObject l = (JSONObject) o;
                if (l.getIntValue("userId") == u.getIntValue("id")) {
                    continue;
                }
                JSONObject target = s.find("reply".equals(l.getString("kind")) ? "forumReplies" : "topics", "id", l.getString("targetId"));
                if (target == null || !u.getString("id").equals(target.getString("userId"))) {
                    continue;
                }
                JSONObject t = "reply".equals(l.getString("kind")) ? s.find("topics", "id", target.getString("topicId")) : target;
                if (t != null) {
                    a.add(dynamic(name(s, l.getString("userId")), plain(target.getString("content")),
                            t.getString("title"), l.getString("addTime"), t.getString("id"), "0"));
                }
            }
            return StubServer.ok(a);
        });
    }

    static JSONObject badges(JSONObject u) {
        JSONObject b = u.getJSONObject("badges");
        if (b == null) {
            b = new JSONObject(true);
            u.put("badges", b);
        }
        return b;
    }
}
