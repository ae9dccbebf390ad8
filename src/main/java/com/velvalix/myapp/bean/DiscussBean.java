/*
 * Holds one discussion entry as public fields, with replyList holding further DiscussBean objects
 * so that replies can nest to any depth. Unlike CommentListBean, parentid is an int here and id is
 * a String.
 */
package com.velvalix.myapp.bean;

import java.util.List;

public class DiscussBean {

    public String repdusername;
    public String userid;
    public String content;
    public String addtime;
    public String applystatus;
    public String repdcontent;
    public String username;
    public int approvalcount;
    public String userface;
    public String repduserid;
    public int parentid;
    public String pids;
    public String repduserface;
    public String id;
    public String delflag;

    public List<DiscussBean> replyList;

    public List<DiscussBean> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<DiscussBean> replyList) {
        this.replyList = replyList;
    }


}
