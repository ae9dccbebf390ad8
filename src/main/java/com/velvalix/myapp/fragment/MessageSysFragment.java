package com.velvalix.myapp.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velvalix.myapp.R;

/**
 * The system-notice tab of MineMessageActivity. The list itself is DynamicFragment's (index 3,
 * the same list as MyMsgActivity's first tab), added here as a child. MessageCommentFragment and
 * MessageZanFragment host indexes 4 and 5 the same way.
 */
public class MessageSysFragment extends BaseFragmentNew {

    private final int index;

    public MessageSysFragment() {
        this(3);
    }

    protected MessageSysFragment(int index) {
        this.index = index;
    }

    @Override
    public View initView() {
        return View.inflate(mActivity, R.layout.fragment_message_sys, null);
    }

    @Override
    public void initData() {
        super.initData();
        Fragment list = new DynamicFragment().initParam(index);
        // DynamicFragment (a BaseFragment) loads only after setUserVisibleHint(true), which a
        // plain transaction never calls.
        list.setUserVisibleHint(true);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_message_list, list).commit();
    }
}
