package com.velvalix.myapp.bean;

/**
 * The signed-in account as the login, re-login, bind and user-info requests return it. User
 * keeps it as JSON (fastjson) under "USER".
 */
public class LoginBean {

    public String id;
    public String apiKey;
    public String name;
    public String email;
    public String pwd;
    public String face;
    /** "true" or "false". */
    public String bindingWeiXin;
    public String bindingQQ;
    public String bindingWeiBo;
    public String bindingPhone;
    /** The claimable certificate as "[json]", or "" for none (MyCertificateActivity). */
    public String certificateMap;
    public String score;
    /** JSON text: badge1..badge6, stdTime. */
    public String userBonusVo;
    public String noticeNum;
    /** "1" when already signed in today. */
    public String signIn;

    public String getApiKey() {
        return apiKey;
    }
}
