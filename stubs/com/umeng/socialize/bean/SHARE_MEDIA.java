// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms that sign-in and sharing name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
