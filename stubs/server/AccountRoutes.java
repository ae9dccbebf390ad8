package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Part of the stand-in backend: login, registration, profile, phone and mail codes, third-party
 * (QQ, WeChat, Weibo) identities and their binding, the equipment id, the update check and the
 * image upload. A user's password is kept as the lower-case hex MD5 the app sends; third-party
 * identities are the map's {@code appType} ("1" QQ, "2" WeChat, "3" Weibo) and its {@code openid}
 * (or {@code uid}).
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    /** The user field that holds the identity of that appType, or null. */
    static String identityField(String appType) {
        if ("1".equals(appType)) {
            return "qq";
        } else if ("2".equals(appType)) {
            return "weixin";
        } else if ("3".equals(appType)) {
            return "weibo";
        }
        return null;
    }

    /** The unbound code the login screen reads: 206 QQ, 207 WeChat, 208 Weibo. */
    static String unboundCode(String appType) {
        return "1".equals(appType) ? "206" : "2".equals(appType) ? "207" : "208";
    }

    static String identity(StubServer.Req q) {
        for (String k : new String[]{"openid", "openId", "uid", "unionid"}) {
            if (!q.get(k).isEmpty()) {
                return q.get(k);
            }
        }
        return "";
    }

    /** A new account named name (on a third-party sign-up, the profile's "name" that the app sends), else 学员<id>. */
    static JSONObject newUser(StubServer s, String email, String pwd, String phone, String name) {
        JSONObject u = new JSONObject(true);
        int id = s.nextId();
        u.put("id", id);
        u.put("email", email);
        u.put("pwd", pwd);
        u.put("phone", phone);
        u.put("name", StubServer.isEmpty(name) ? "学员" + id : name);
        u.put("face", "");
        u.put("score", 0);
        u.put("qq", "");
        u.put("weixin", "");
        u.put("weibo", "");
        u.put("badges", new JSONObject(true));
        u.put("signDays", new JSONArray());
        u.put("studyDays", new JSONArray());
        s.list("users").add(u);
        return u;
    }

    static JSONObject byEmail(StubServer s, String email) {
        for (Object o : s.list("users")) {
            JSONObject u = (JSONObject) o;
            if (!email.isEmpty() && email.equalsIgnoreCase(u.getString("email"))) {
                return u;
            }
        }
        return null;
    }

    /** The logged-in user's reply: a LoginBean with a token. */
    static JSONObject session(StubServer s, StubServer.Req q, JSONObject u, String message) {
        return StubServer.ok(s.loginBean(u, s.tokenFor(q, u)), message);
    }

    /** The reply to a third-party step: a BaseCodeBean whose obj is the LoginBean. */
    static JSONObject codeSession(StubServer s, StubServer.Req q, JSONObject u, String message) {
        JSONObject r = session(s, q, u, message);
        r.put("code", "200");
        return r;
    }

    static void register(final StubServer s) {
        s.route("api/doLogin.json", q -> {
            JSONObject u = byEmail(s, q.get("email"));
            if (u == null) {
                return StubServer.fail("账号不存在");
            }
            if (q.get("password").isEmpty() || !q.get("password").equalsIgnoreCase(u.getString("pwd"))) {
                return StubServer.fail("密码错误");
            }
            return StubServer.ok(s.loginBean(u, s.newToken(u)), "登录成功");
        });

        s.route("Register/registerSaveRemoveCode.json", q -> {
            String email = q.get("email");
            String pwd = q.get("password").toLowerCase();
            if (email.isEmpty() || pwd.isEmpty()) {
                return StubServer.fail("请输入账号和密码");
            }
            if (byEmail(s, email) != null) {
                return StubServer.fail("该账号已注册");
            }
            JSONObject u = newUser(s, email, pwd, "", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
            JSONObject obj = new JSONObject();
            obj.put("id", String.valueOf(u.getIntValue("id")));
            return StubServer.ok(obj, "注册成功");
        });

        s.userRoute("api/UserInfo/getUserStdLogAndBounsNew.json", (q, u) -> {
            return StubServer.ok(s.loginBean(u, q.token()));
        });

        s.userRoute("api/UserInfo/updUserInfo.json", (q, u) -> {
            if (q.params.containsKey("name")) {
                if (q.get("name").isEmpty()) {
                    return StubServer.fail("昵称不能为空");
                }
                u.put("name", q.get("name"));
            } else if (q.params.containsKey("fileUrl")) {
                String name = StubServer.bareName(q.get("fileUrl"));
                if (name.isEmpty()) {
                    return StubServer.fail("头像不能为空");
                }
                u.put("face", name);
            } else {
                return StubServer.fail("没有要修改的内容");
            }
            JSONObject obj = new JSONObject(true);
            obj.put("name", u.getString("name"));
            obj.put("face", StubServer.fileUrl(u.getString("face")));
            return StubServer.ok(obj, "保存成功");
        });

        s.route("api/Mine/sendCheckEmail.json", q -> {
            JSONObject u = byEmail(s, q.get("email"));
            if (u == null) {
                return StubServer.fail("该邮箱未注册");
            }
            s.sendCode("mail", u.getString("email"));
            JSONObject obj = new JSONObject();
            obj.put("id", String.valueOf(u.getIntValue("id")));
            return StubServer.ok(obj, "邮件已发送");
        });

        s.userRoute("api/Edu/saveEquipment.json", (q, u) -> {
            u.put("equipmentId", q.get("equipmentId"));
            return StubServer.ok(q.get("equipmentId"));
        });

        s.route("api/Edu/updVersion.json", q -> {
            JSONObject v = s.db.getJSONObject("version");
            String last = v.getString("lastVersion");
            JSONObject obj = new JSONObject(true);
            boolean newer = compareVersions(last, q.get("version")) > 0;
            obj.put("lastVersion", last);
            obj.put("needUpd", newer);
            obj.put("forceUpd", newer && compareVersions(v.getString("minVersion"), q.get("version")) > 0);
            obj.put("updUrl", v.getString("updUrl"));
            obj.put("updDesc", v.getJSONArray("updDesc"));
            return StubServer.ok(obj);
        });

        StubServer.Route upload = q -> {
            if (q.fileData == null) {
                return StubServer.fail("没有上传文件");
            }
            String orig = StubServer.bareName(q.fileName);
            String ext = orig.contains(".") ? orig.substring(orig.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
            String name = "u" + s.nextId() + ext;
            try {
                Files.write(new File(s.uploads, name).toPath(), q.fileData);
            } catch (IOException e) {
                return StubServer.fail("保存文件失败");
            }
            return StubServer.ok(name, "上传成功");
        };
        s.route("api/Tutorial/uploadImg.json", upload);

        // ---- third-party identities, phone and mail codes

        s.route("api/ThirdBind/sendPhoneMsg.json", q -> {
            String phone = q.get("phone");
            if (!phone.matches("\\d{11}")) {
                return StubServer.fail("请输入正确的手机号码");
            }
            if (q.get("code").isEmpty()) {
                return StubServer.fail("请输入验证码");
            }
            s.sendCode("sms", phone);
            return StubServer.ok("", "短信已发送");
        });

        s.route("api/ThirdBind/loginByPhone.json", q -> {
            String phone = q.get("phoneNumber");
            if (!s.checkCode("sms", phone, q.get("phonecode"))) {
                return StubServer.fail("短信验证码错误");
            }
            JSONObject u = s.find("users", "phone", phone);
            if (u == null) {
                u = newUser(s, "", "", phone, null);
            }
            return session(s, q, u, "登录成功");
        });

        s.route("api/ThirdBind/sendEmail.json", q -> {
            String email = q.get("email");
            if (!email.contains("@")) {
                return StubServer.fail("请输入正确的邮箱");
            }
            if (q.get("pwd").isEmpty()) {
                return StubServer.fail("请输入密码");
            }
            s.sendCode("mail", email);
            return StubServer.ok(StubServer.md5(email + s.newCode()), "邮件已发送");
        });

        s.route("api/ThirdBind/bindEmail.json", q -> {
            String email = q.get("email");
            String pwd = q.get("pwd").toLowerCase();
            if (!s.checkCode("mail", email, q.get("emailCode"))) {
                return StubServer.fail("邮箱验证码错误");
            }
            JSONObject owner = byEmail(s, email);
            if ("4".equals(q.get("appType"))) {
                JSONObject u = s.user(q);
                if (u == null) {
                    return StubServer.needLogin();
                }
                if (owner != null && owner != u) {
                    return StubServer.fail("该邮箱已被其他账号绑定");
                }
                u.put("email", email);
                u.put("pwd", pwd);
                return codeSession(s, q, u, "绑定成功");
            }
            String field = identityField(q.get("appType"));
            String id = identity(q);
            if (field == null || id.isEmpty()) {
                return StubServer.fail("缺少第三方账号信息");
            }
            if (owner != null && !pwd.equalsIgnoreCase(owner.getString("pwd"))) {
                return StubServer.fail("密码错误");
            }
            JSONObject bound = s.find("users", field, id);
            if (bound != null && bound != owner) {
                return StubServer.fail("can not repeat bind");
            }
            JSONObject u = owner != null ? owner : newUser(s, email, pwd, "", q.get("name"));
            u.put(field, id);
            return codeSession(s, q, u, "绑定成功");
        });

        s.route("api/ThirdBind/bindStepOut.json", q -> {
            if ("4".equals(q.get("appType"))) {
                JSONObject u = s.user(q);
                return u == null ? StubServer.needLogin() : codeSession(s, q, u, "登录成功");
            }
            String field = identityField(q.get("appType"));
            String id = identity(q);
            if (field == null || id.isEmpty()) {
                return StubServer.fail("缺少第三方账号信息");
            }
            JSONObject u = s.find("users", field, id);
            if (u == null) {
                u = newUser(s, "", "", "", q.get("name"));
                u.put(field, id);
            }
            return codeSession(s, q, u, "登录成功");
        });

        s.route("api/ThirdBind/bindPhone.json", q -> {
            String phone = q.get("phone");
            if (!s.checkCode("sms", phone, q.get("phoneCode"))) {
                return StubServer.fail("短信验证码错误");
            }
            JSONObject owner = s.find("users", "phone", phone);
            if ("4".equals(q.get("appType")) || "hasUser".equals(q.get("from"))) {
                JSONObject u = s.user(q);
                if (u == null) {
                    return StubServer.needLogin();
                }
                if (owner != null && owner != u) {
                    return StubServer.fail("该手机号已被其他账号绑定");
                }
                u.put("phone", phone);
                return session(s, q, u, "绑定成功");
            }
            String field = identityField(q.get("appType"));
            String id = identity(q);
            if (field == null || id.isEmpty()) {
                return StubServer.fail("缺少第三方账号信息");
            }
            JSONObject bound = s.find("users", field, id);
            if (bound != null && bound != owner) {
                return StubServer.fail("can not repeat bind");
            }
            JSONObject u = owner != null ? owner : newUser(s, "", "", phone, q.get("name"));
            u.put(field, id);
            return session(s, q, u, "绑定成功");
        });

        s.route("api/ThirdBind/loginByThird.json", q -> loginByThird(s, q, q.get("appType"), null));
        s.route("api/ThirdBind/loginByQQ.json", q -> loginByThird(s, q, "1", "207"));
        s.route("api/ThirdBind/loginByWeiXin.json", q -> loginByThird(s, q, "2", "207"));
        s.route("api/ThirdBind/loginByWeiBo.json", q -> loginByThird(s, q, "3", "207"));

        s.route("api/ThirdBind/thirdRegisterSave1.json", q -> {
            JSONObject u = byEmail(s, q.get("email"));
            if (u == null || q.get("password").isEmpty() || !q.get("password").equalsIgnoreCase(u.getString("pwd"))) {
                return StubServer.fail("账号或密码错误");
            }
            String field = identityField(q.get("appType"));
            String id = identity(q);
            if (field == null || id.isEmpty()) {
                return StubServer.fail("缺少第三方账号信息");
            }
            JSONObject bound = s.find("users", field, id);
            if (bound != null || !StubServer.isEmpty(u.getString(field))) {
                return StubServer.fail("can not repeat bind");
            }
            u.put(field, id);
            return StubServer.ok(field, "绑定成功");
        });

        s.route("api/ThirdBind/requestWeChatInfo.json", q -> {
            if (q.get("code").isEmpty()) {
                return StubServer.fail("缺少 code");
            }
            JSONObject info = new JSONObject(true);
            info.put("openid", "wx-" + q.get("code"));
            info.put("nickname", "微信用户");
            info.put("appType", "2");
            return StubServer.ok(info.toJSONString());
        });
    }

    private static JSONObject loginByThird(StubServer s, StubServer.Req q, String appType, String unbound) {
        String field = identityField(appType);
        String id = identity(q);
        if (field == null || id.isEmpty()) {
            return StubServer.fail("缺少第三方账号信息");
        }
        JSONObject u = s.find("users", field, id);
        if (u == null) {
            return StubServer.failCode(unbound != null ? unbound : unboundCode(appType), "该账号尚未绑定");
        }
        return codeSession(s, q, u, "登录成功");
    }

    /** Compares dotted versions numerically ("2.0.10" > "2.0.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
