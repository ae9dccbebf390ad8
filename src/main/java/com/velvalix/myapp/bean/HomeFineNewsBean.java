/*
 * Holds one news entry with every field as a string, including counts and ids.
 * TalkListBean.setData parses id, seecount and userId with Integer.parseInt, so those fields must
 * hold integer text or that call throws.
 */
package com.velvalix.myapp.bean;

public class HomeFineNewsBean {

    public String seecount;
    public String topicface;
    public String face;
    public String addtime;
    public String id;
    public String title;
    public String replycount;
    public String userId;

    /**
     * Prints each field quoted; null fields print as null.
     */
    @Override
    public String toString() {
        return "HomeFineNewsBean{" +
                "seecount='" + seecount + '\'' +
                ", topicface='" + topicface + '\'' +
                ", face='" + face + '\'' +
                ", addtime='" + addtime + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", replycount='" + replycount + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
