package com.velvalix.myapp.fragment;

/**
 * The reply tab of MineMessageActivity: DynamicFragment's list of index 4.
 */
public class MessageCommentFragment extends MessageSysFragment {

    public MessageCommentFragment() {
        super(4);
    }
}
