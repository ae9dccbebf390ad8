/*
 * Holds one talk entry as strings; TalkListBean.setData parses forumTopicId as an integer.
 */
package com.velvalix.myapp.bean;

public class HomeFineTalkBean {

    public String name;
    public String face;
    public String forumTopicId;
    public String title;
    public String replycount;
    public String content;
    public String lasttime;

}
