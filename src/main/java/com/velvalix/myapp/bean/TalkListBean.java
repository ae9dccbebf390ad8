/*
 * Represents one forum talk or topic entry with private fields behind getters and setters. It can
 * be filled from either a HomeFineTalkBean or a HomeFineNewsBean through the overloaded setData
 * methods. Both forms copy the source's topic id into both id and forumTopicId, parse numeric text
 * with Integer.parseInt, and return this so calls can be chained. Fields a source does not supply
 * keep whatever value they had before, so reusing one instance across sources can mix data from
 * both.
 */
package com.velvalix.myapp.bean;

import java.util.List;

public class TalkListBean {

    private int id;
    private int forumTopicId;
    private int forumReplyId;
    private int userId;
    private String userName;
    private String userTitle;
    private String title;
    private String content;
    private String delContent;
    /**
     * Counts such as replyCount, noApprovalCount, approvalCount, collectCount and sharCount are
     * held as strings, while seeCount, noApplyCount and the isApproval, isNoApproval and isCollect
     * flags are ints that default to 0.
     */
    private String replyCount;
    private String addTime;
    private String applyStatus;
    private String noApprovalCount;
    private String approvalCount;
    private String userface;
    private int noApplyCount;
    private int isApproval;
    private int isNoApproval;
    private int isCollect;
    private String collectCount;
    /**
     * replyList and collectList are plain strings here, not lists as in DiscussBean or
     * CommentListBean.
     */
    private String replyList;
    private int seeCount;
    private String topicFace;
    private String sharCount;
    private String face;
    private String collectList;
    private String newReplyTime;
    private String belonged;
    /**
     * labelList is the only list field; it stays null until the full constructor or setLabelList
     * supplies one.
     */
    private List<LabelListBean> labelList;

    /**
     * Leaves every int at 0 and every reference null.
     */
    public TalkListBean() {
    }

    /**
     * Sets only id and forumTopicId; every other field keeps its default.
     */
    public TalkListBean(int id, int forumTopicId) {
        this.id = id;
        this.forumTopicId = forumTopicId;
    }

    /**
     * Assigns the given fields in a different order from the parameter list. Content, counts,
     * faces and status fields stay at their defaults. labelList stores the caller's list
     * reference, so later changes to that list show through here.
     */
    public TalkListBean(int id, int forumTopicId, int forumReplyId, int userId, String userName, String userTitle, String addTime, int seeCount, String title, List<LabelListBean> labelList) {
        this.id = id;
        this.forumTopicId = forumTopicId;
        this.forumReplyId = forumReplyId;
        this.userName = userName;
        this.userTitle = userTitle;
        this.seeCount = seeCount;
        this.userId = userId;
        this.addTime = addTime;
        this.labelList = labelList;
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setForumTopicId(int forumTopicId) {
        this.forumTopicId = forumTopicId;
    }

    public int getForumTopicId() {
        return forumTopicId;
    }

    public void setForumReplyId(int forumReplyId) {
        this.forumReplyId = forumReplyId;
    }

    public int getForumReplyId() {
        return forumReplyId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDelContent(String delContent) {
        this.delContent = delContent;
    }

    public String getDelContent() {
        return delContent;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setNoApprovalCount(String noApprovalCount) {
        this.noApprovalCount = noApprovalCount;
    }

    public String getNoApprovalCount() {
        return noApprovalCount;
    }

    public void setApprovalCount(String approvalCount) {
        this.approvalCount = approvalCount;
    }

    public String getApprovalCount() {
        return approvalCount;
    }

    public void setNoApplyCount(int noApplyCount) {
        this.noApplyCount = noApplyCount;
    }

    public int getNoApplyCount() {
        return noApplyCount;
    }

    public void setIsApproval(int isApproval) {
        this.isApproval = isApproval;
    }

    public int getIsApproval() {
        return isApproval;
    }

    public void setIsNoApproval(int isNoApproval) {
        this.isNoApproval = isNoApproval;
    }

    public int getIsNoApproval() {
        return isNoApproval;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setReplyList(String replyList) {
        this.replyList = replyList;
    }

    public String getReplyList() {
        return replyList;
    }

    public void setSeeCount(int seeCount) {
        this.seeCount = seeCount;
    }

    public int getSeeCount() {
        return seeCount;
    }

    public void setTopicFace(String topicFace) {
        this.topicFace = topicFace;
    }

    public String getTopicFace() {
        return topicFace;
    }

    public void setLabelList(List<LabelListBean> labelList) {
        this.labelList = labelList;
    }

    public List<LabelListBean> getLabelList() {
        return labelList;
    }

    public void setSharCount(String sharCount) {
        this.sharCount = sharCount;
    }

    public String getSharCount() {
        return sharCount;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }

    public void setCollectList(String collectList) {
        this.collectList = collectList;
    }

    public String getCollectList() {
        return collectList;
    }

    public void setNewReplyTime(String newReplyTime) {
        this.newReplyTime = newReplyTime;
    }

    public String getNewReplyTime() {
        return newReplyTime;
    }

    public void setBelonged(String belonged) {
        this.belonged = belonged;
    }

    public String getBelonged() {
        return belonged;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    /**
     * Copies a HomeFineTalkBean into this object. forumTopicId is parsed once for forumTopicId and
     * again for id, so "42" sets both to 42. lasttime goes to addTime, and face fills both face
     * and userface. A null or non-numeric forumTopicId makes Integer.parseInt throw
     * NumberFormatException before any field changes. seeCount and userId are left untouched.
     */
    public TalkListBean setData(HomeFineTalkBean freshTalkBean) {
        setForumTopicId(Integer.parseInt(freshTalkBean.forumTopicId));
        setId(Integer.parseInt(freshTalkBean.forumTopicId));
        setAddTime(freshTalkBean.lasttime);
        setTitle(freshTalkBean.title);
        setContent(freshTalkBean.content);
        setFace(freshTalkBean.face);
        setUserface(freshTalkBean.face);
        setUserName(freshTalkBean.name);
        setReplyCount(freshTalkBean.replycount);
        return this;
    }

    /**
     * Copies a HomeFineNewsBean. The source id fills both id and forumTopicId, and seecount and
     * userId are parsed into ints. Fields are set one step at a time, so a non-numeric seecount
     * throws only after id, forumTopicId, addTime, title, content and both faces have already been
     * overwritten, leaving the object partly updated.
     */
    public TalkListBean setData(HomeFineNewsBean freshNewsBean) {
        setId(Integer.parseInt(freshNewsBean.id));
        setForumTopicId(Integer.parseInt(freshNewsBean.id));
        setAddTime(freshNewsBean.addtime);
        setTitle(freshNewsBean.title);
        // The news source has no content field, so any earlier content is replaced with empty text
        // rather than kept.
        setContent("");
        setFace(freshNewsBean.face);
        setUserface(freshNewsBean.face);
        setSeeCount(Integer.parseInt(freshNewsBean.seecount));
        setUserId(Integer.parseInt(freshNewsBean.userId));
        setReplyCount(freshNewsBean.replycount);
        return this;
    }

    /**
     * Lists every field and quotes the string fields. labelList is printed through List.toString,
     * and since LabelListBean does not override toString, each label appears as its class name and
     * hash code.
     */
    @Override
    public String toString() {
        return "TalkListBean{" +
                "id=" + id +
                ", forumTopicId=" + forumTopicId +
                ", forumReplyId=" + forumReplyId +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", delContent='" + delContent + '\'' +
                ", replyCount='" + replyCount + '\'' +
                ", addTime='" + addTime + '\'' +
                ", applyStatus='" + applyStatus + '\'' +
                ", noApprovalCount='" + noApprovalCount + '\'' +
                ", approvalCount='" + approvalCount + '\'' +
                ", userface='" + userface + '\'' +
                ", noApplyCount=" + noApplyCount +
                ", isApproval=" + isApproval +
                ", isNoApproval=" + isNoApproval +
                ", isCollect=" + isCollect +
                ", collectCount='" + collectCount + '\'' +
                ", replyList='" + replyList + '\'' +
                ", seeCount=" + seeCount +
                ", topicFace='" + topicFace + '\'' +
                ", labelList=" + labelList +
                ", sharCount='" + sharCount + '\'' +
                ", face='" + face + '\'' +
                ", collectList='" + collectList + '\'' +
                ", newReplyTime='" + newReplyTime + '\'' +
                ", belonged='" + belonged + '\'' +
                ", userTitle='" + userTitle + '\'' +
                '}';
    }
}
