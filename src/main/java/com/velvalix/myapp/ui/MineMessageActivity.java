/*
 * Shows a message screen with three tabs, where each tab's title TextView, underline View and
 * fragment sit at the same index of their lists. Tapping a tab recolours the titles, toggles the
 * underlines and calls showFragment. showFragment hides the current fragment and adds or shows the
 * chosen one in fl_content, so each fragment is created once and then kept.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.fragment.BaseFragmentNew;
import com.velvalix.myapp.fragment.MessageCommentFragment;
import com.velvalix.myapp.fragment.MessageSysFragment;
import com.velvalix.myapp.fragment.MessageZanFragment;

import java.util.ArrayList;
import java.util.List;

public class MineMessageActivity extends BaseActivity {

    /**
     * text, line and fragments are indexed together: 0 sys, 1 comment, 2 zan, matching the view
     * IDs.
     */
    private List<TextView> text = new ArrayList<TextView>();
    private List<View> line = new ArrayList<View>();
    private int currentIndex = 0;
    private List<BaseFragmentNew> fragments = new ArrayList<BaseFragmentNew>();
    private FragmentManager fragmentManager;
    private BaseFragmentNew currentFragment;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_mine_message;
    }

    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    public void initView() {
        RelativeLayout rlHead = findViewById(com.velvalix.myapp.R.id.rl_layout);
        rlHead.setBackgroundColor(getResources().getColor(R.color.blue));

        text.add(findViewById(R.id.tv_sys));
        text.add(findViewById(R.id.tv_comment));
        text.add(findViewById(R.id.tv_zan));

        LinearLayout llTitle1 = findViewById(R.id.ll_message_sys);
        llTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changTextState(0);
            }
        });
        LinearLayout llTitle2 = findViewById(R.id.ll_message_comment);
        llTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changTextState(1);
            }
        });
        LinearLayout llTitle3 = findViewById(R.id.ll_message_zan);
        llTitle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changTextState(2);
            }
        });

        line.add(findViewById(R.id.v_sys));
        line.add(findViewById(R.id.v_comment));
        line.add(findViewById(R.id.v_zan));

        fragmentManager = getSupportFragmentManager();
        // A recreated screen gets its old tabs back from the manager; they give way to the new ones.
        FragmentTransaction restored = fragmentManager.beginTransaction();
        for (Fragment old : fragmentManager.getFragments()) {
            restored.remove(old);
        }
        // commitNow applies the removal at once, before showFragment queues its own transaction
        // that adds the new first tab.
        restored.commitNow();
        fragments.add(new MessageSysFragment());
        fragments.add(new MessageCommentFragment());
        fragments.add(new MessageZanFragment());
        // The first tab is shown without changing title colours or underlines, so its starting
        // highlight comes from the layout.
        showFragment(currentIndex);



    }

    private void changTextState(int index) {
        // Re-tapping the active tab returns here without starting a transaction.
        if (currentIndex == index) {
            return;
        }
        for (int i = 0; i < text.size(); i++) {
            if (i == index) {
                text.get(i).setTextColor(getResources().getColor(R.color.blue));
                line.get(i).setVisibility(View.VISIBLE);
            } else {
                text.get(i).setTextColor(getResources().getColor(R.color.black));
                line.get(i).setVisibility(View.INVISIBLE);
            }
        }
        currentIndex = index;

        showFragment(currentIndex);
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added on its first visit and only shown afterwards. Hiding currentFragment
        // first keeps a single tab visible, and currentFragment is null only before the first
        // call.
        if (!fragments.get(index).isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.fl_content, fragments.get(index));
            } else {
                transaction.hide(currentFragment).add(R.id.fl_content, fragments.get(index));
            }
        } else {
            if (currentFragment == null) {
                transaction.show(fragments.get(index));
            } else {
                transaction.hide(currentFragment).show(fragments.get(index));
            }
        }
        currentFragment = fragments.get(index);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, though the change may then not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }
}
