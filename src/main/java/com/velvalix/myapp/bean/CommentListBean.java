/*
 * Describes one comment and the replies nested under it, as public fields, and prints them all
 * through toString. Replies are DiscussBean objects in replyList, so a comment and its replies use
 * different types. The numeric fields approvalcount, isapproval and id default to 0 when they are
 * not set.
 */
package com.velvalix.myapp.bean;

import java.util.List;

public class CommentListBean {

    /**
     * Builds a dump of every field. replyList is appended through List.toString, which relies on
     * each DiscussBean's own string form; a null list prints as null.
     */
    @Override
    public String toString() {
        return "CommentListBean{" +
                "repdusername='" + repdusername + '\'' +
                ", userid='" + userid + '\'' +
                ", content='" + content + '\'' +
                ", addtime='" + addtime + '\'' +
                ", applystatus='" + applystatus + '\'' +
                ", repdcontent='" + repdcontent + '\'' +
                ", username='" + username + '\'' +
                ", approvalcount=" + approvalcount +
                ", isapproval=" + isapproval +
                ", repduserface='" + repduserface + '\'' +
                ", userface='" + userface + '\'' +
                ", repduserid='" + repduserid + '\'' +
                ", parentid='" + parentid + '\'' +
                ", pids='" + pids + '\'' +
                ", id=" + id +
                ", replyList=" + replyList +
                '}';
    }

    public String repdusername;
    public String userid;
    public String content;
    public String addtime;
    public String applystatus;
    public String repdcontent;
    public String username;
    public int approvalcount;
    public int isapproval;
    public String repduserface;
    public String userface;
    public String repduserid;
    public String parentid;
    public String pids;
    public int id;
    public List<DiscussBean> replyList;

}
