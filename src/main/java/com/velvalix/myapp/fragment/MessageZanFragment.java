package com.velvalix.myapp.fragment;

/**
 * The like tab of MineMessageActivity: DynamicFragment's list of index 5.
 */
public class MessageZanFragment extends MessageSysFragment {

    public MessageZanFragment() {
        super(5);
    }
}
