/*
 * Holds one label with its forumTopicId and addTime in private fields reached only through getters
 * and setters. The id is an int that defaults to 0, while forumTopicId is a String here but an int
 * in TalkListBean, so callers must convert between the two.
 */
package com.velvalix.myapp.bean;

public class LabelListBean {

    private int id;
    private String forumTopicId;
    private String label;
    private String addTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setForumTopicId(String forumTopicId) {
        this.forumTopicId = forumTopicId;
    }

    public String getForumTopicId() {
        return forumTopicId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return addTime;
    }

}
