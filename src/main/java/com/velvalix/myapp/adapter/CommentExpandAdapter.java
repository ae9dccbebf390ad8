/*
 * Feeds an ExpandableListView from a list of DiscussBean, where each bean's replyList supplies the
 * rows beneath it. Counts and lookups read the shared list on every call. The add methods change
 * that list and then call notifyDataSetChanged so the view asks again.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.DiscussBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's comments: each group is a comment (face, name, content, time), its children are the
 * comment's replyList (which may be null). The list is the caller's own, not a copy.
 */
public class CommentExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<DiscussBean> commentBeanList;

    public CommentExpandAdapter(Context context, List<DiscussBean> commentBeanList) {
        this.context = context;
        this.commentBeanList = commentBeanList;
    }

    @Override
    public int getGroupCount() {
        return commentBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<DiscussBean> replyList = commentBeanList.get(groupPosition).replyList;
        // A null replyList counts as zero children, so that group expands to nothing.
        return replyList == null ? 0 : replyList.size();
    }

    @Override
    public DiscussBean getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    @Override
    public DiscussBean getChild(int groupPosition, int childPosition) {
        return commentBeanList.get(groupPosition).replyList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so an id follows the position, not the
        // comment, when items move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused. Every field is set again below, so no text or image from an
        // earlier comment remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_expand_group, parent, false);
        }
        DiscussBean bean = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.comment_expand_name)).setText(bean.username);
        ((TextView) convertView.findViewById(R.id.comment_expand_content)).setText(bean.content);
        ((TextView) convertView.findViewById(R.id.comment_expand_time)).setText(bean.addtime);
        // A bare file name is a file on the media host, as ArticleActivity loads comment faces.
        String face = bean.userface;
        // The "http" prefix also matches https. A bare name such as "a.png" gets the media host's
        // files path put in front of it. An empty or null face reaches Glide unchanged.
        if (!TextUtils.isEmpty(face) && !face.startsWith("http")) {
            face = "https://media.example/files/" + face;
        }
        // The image is cropped to a circle, and ic_person is shown when the load fails.
        Glide.with(context).load(face).circleCrop().error(R.drawable.ic_person)
                .into((ImageView) convertView.findViewById(R.id.comment_expand_face));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The reply layout's root must be a TextView, because the view is cast to TextView
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_expand_reply, parent, false);
        }
        DiscussBean reply = getChild(groupPosition, childPosition);
        // A reply without a username is shown as anonymous.
        String user = TextUtils.isEmpty(reply.username) ? "匿名" : reply.username;
        ((TextView) convertView).setText(user + ":" + reply.content);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets reply rows receive child clicks.
        return true;
    }

    /**
     * Appends a new comment and redraws the list.
     */
    public void addTheCommentData(DiscussBean commentBean) {
        commentBeanList.add(commentBean);
        notifyDataSetChanged();
    }

    /**
     * Appends a reply to the comment at groupPosition and redraws the list.
     */
    public void addTheReplyData(DiscussBean replyBean, int groupPosition) {
        // groupPosition must be a valid index into the list.
        DiscussBean comment = commentBeanList.get(groupPosition);
        if (comment.replyList == null) {
            // The first reply to a comment creates its list.
            comment.replyList = new ArrayList<>();
        }
        comment.replyList.add(replyBean);
        notifyDataSetChanged();
    }
}
