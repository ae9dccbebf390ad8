/*
 * Keeps the signed-in account and the lock-screen settings in memory and in SPUtil storage.
 * Callers get the one instance from init(). Each getter returns its cached value and reloads it
 * from storage when that value is empty. Each setter writes both the cache and storage. setBean
 * saves the whole LoginBean as JSON under "USER" and copies its fields into the single-value
 * setters. clearAccount blanks those keys, which makes isLogin() report false.
 */
package com.velvalix.myapp.bean;

import android.text.TextUtils;

import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.SPUtil;

public class User {

    /**
     * id, name, email, pwd and bean are static and shared by every User object, while apiKey,
     * isLogin and isNeedPwd belong to one instance, so code should go through init() to see a
     * single apiKey.
     */
    private static User user;
    private static LoginBean bean;

    private boolean isLogin;
    private static String id;
    private static String name;
    private static String email;
    private static String pwd;

    private boolean isNeedPwd;
    private String  apiKey;

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * with no locking.
     */
    public static User init() {
        if (user == null) {
            user = new User();
        }
        return user;
    }


    public String getId() {
        // An empty value counts as not loaded, so an empty id re-reads storage on every call;
        // name, email and apiKey follow the same rule.
        if (TextUtils.isEmpty(id)) {
            id = SPUtil.getString("ID", "");
        }
        return id;
    }

    public void setId(String id) {
        User.id = id;
        // Null and empty ids are both stored as "", so a later getId() returns "" rather than
        // null.
        if (!TextUtils.isEmpty(id)) {
            SPUtil.putString("ID", id);
        } else {
            SPUtil.putString("ID", "");
        }
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = SPUtil.getString("NAME", "");
        }
        return name;
    }

    public void setName(String name) {
        User.name = name;
        if (!TextUtils.isEmpty(name)) {
            SPUtil.putString("NAME", name);
        } else {
            SPUtil.putString("NAME", "");
        }
    }

    public String getEmail() {
        if (TextUtils.isEmpty(email)) {
            email = SPUtil.getString("EMAIL", "");
        }
        return email;
    }

    public void setEmail(String email) {
        User.email = email;
        if (!TextUtils.isEmpty(email)) {
            SPUtil.putString("EMAIL", email);
        } else {
            SPUtil.putString("EMAIL", "");
        }
    }


    public String getApiKey() {
        // Uses three sources in order: the field, the "APIKEY" key, and then the apiKey of the
        // saved LoginBean.
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = SPUtil.getString("APIKEY", "");
            if (TextUtils.isEmpty(apiKey)) {
                // A key found through the bean is cached in the field but not written back to
                // "APIKEY".
                LoginBean user = getBean();
                if (user != null) {
                    apiKey = user.getApiKey();
                }
            }
        }
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        if (!TextUtils.isEmpty(apiKey)) {
            SPUtil.putString("APIKEY", apiKey);
        } else {
            SPUtil.putString("APIKEY", "");
        }
    }

    /**
     * 获取当前用户bean， 没有则返回null
     */
    public LoginBean getBean() {
        // Parses the "USER" JSON only while no bean is cached, and returns null when nothing has
        // been saved.
        if (bean == null) {
            String user = SPUtil.getString("USER", "");
            if (!TextUtils.isEmpty(user)) {
                bean = JsonUtil.toBean(user, LoginBean.class);
            }
        }
        return bean;
    }

    public void setBean(LoginBean bean) {
        User.bean = bean;
        // bean must be non-null, because its fields are read right after it is serialized.
        String s = JsonUtil.toString(bean);
        SPUtil.putString("USER", s);
        setApiKey(bean.getApiKey());
        setEmail(bean.email);
        // Concatenating with "" turns the numeric or other id into text; for example, 42 becomes
        // "42".
        setId("" + bean.id);
        setName(bean.name);
    }

    /**
     * 判断是否登录
     */
    public boolean isLogin() {
        // Loads the bean the same way getBean() does, then treats the user as logged in only when
        // that bean has a non-empty apiKey.
        if (bean == null) {
            String user = SPUtil.getString("USER", "");
            if (!TextUtils.isEmpty(user)) {
                bean = JsonUtil.toBean(user, LoginBean.class);
            }
        }
        // The field is recomputed on every call, so a value set through setLogin() is replaced the
        // next time isLogin() runs.
        isLogin = bean != null && !TextUtils.isEmpty(bean.apiKey);
        return isLogin;
    }

    /**
     * 清除账户
     */
    public void clearAccount() {
        SPUtil.putString("USER", "");
        setApiKey("");
        setId("");
        setName("");
        setLogin(false);
        // The bean is cleared after "USER" is blanked, so the next load finds "" and the bean
        // stays null.
        bean = null;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    /**
     * 保存锁屏密码
     */
    public void savePwd(String pwd, boolean isNeedPwd) {
        setNeedPwd(isNeedPwd);
        setPwd(pwd);
    }

    /**
     * 是否需要开启锁屏
     */
    public boolean isNeedPwd() {
        // Always reads storage, so the field only mirrors the last read or write.
        isNeedPwd = SPUtil.getBoolean(0L, "NEEDPWD", false);
        return isNeedPwd;
    }

    /**
     * 设置是否需要开启锁屏
     */
    public void setNeedPwd(boolean isNeedPwd) {
        this.isNeedPwd = isNeedPwd;
        SPUtil.putBoolean(0L, "NEEDPWD", isNeedPwd);
    }




    /**
     * get and set 密码
     */

    public String getPwd() {
        // Unlike the other getters, this one ignores the cached value and reads storage on every
        // call.
        pwd = SPUtil.getString("PWD", "");
        return pwd;
    }

    public void setPwd(String pwd) {
        SPUtil.putString("PWD",pwd);
        User.pwd = pwd;
    }
}
