/*
 * Shows a video's title, brief, view count and collect count from a serialized VedioBean passed in
 * the arguments under "bean", and handles two taps. The test entry opens AnSwerPage with the
 * video's vid, and the lecture entry opens LectureurlActivity with a lecture address; either one
 * sends a logged-out user to LoginActivity instead. initView must run before initData, because
 * initData fills the views that initView finds. The fragment registers on the default EventBus
 * each time its view is built and unregisters in onDestroyView, and a CheckEvent with code 4
 * updates the shown collect count.
 */
package com.velvalix.myapp.fragment.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtemex.utils.ToastUtil;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.LectureurlActivity;
import com.velvalix.myapp.bean.CheckEvent;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.bean.VedioBean;
import com.velvalix.myapp.fragment.BaseFragmentNew;
import com.velvalix.myapp.ui.AnSwerPage;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscussFragment extends BaseFragmentNew {
    private TextView tv_title;
    private TextView playnum;    
    private TextView collectnum;
    private TextView tv_content;
    private LinearLayout testpro;
    private ImageView is_change;
    private LinearLayout articleLectureurl;
    /**
     * Set once in initData and may be null, so every click handler and the event handler check it
     * before use.
     */
    private VedioBean bean;
    /**
     * Captured in initData and used for the toasts and the login Intent inside the click handlers.
     */
    private Activity activity;
    @Override
    public View initView() {
        Log.i("VedioTest","initView");
        View view = View.inflate(getActivity(), R.layout.fragment_detail, null);
        EventBus.getDefault().register(this);
        tv_title = (TextView) view.findViewById(R.id.texttitle);
        playnum = (TextView) view.findViewById(R.id.playnum);
        collectnum = (TextView) view.findViewById(R.id.collectnum);
        tv_content = (TextView) view.findViewById(R.id.textcontent);
        is_change = (ImageView) view.findViewById(R.id.charge);
        articleLectureurl = (LinearLayout) view.findViewById(R.id.ArticleLectureurl);
        testpro = (LinearLayout) view.findViewById(R.id.testpro);

        return view;
    }

    @Override
    public void initData() {
        activity = getActivity();
        // The fragment must be created with arguments, or getArguments() returns null and this
        // throws; a "bean" value of another type fails the cast.
        bean = (VedioBean) getArguments().getSerializable("bean");

        if(bean!=null) {
            tv_title.setText(bean.title);
            tv_content.setText(bean.brief);
            playnum.setText(bean.view);
            collectnum.setText(bean.collectnum + "");
        }

        // The handler reads bean when tapped, not when set up, and checks login before anything
        // else.
        testpro.setOnClickListener(view-> {
            if (User.init().isLogin()) {
                // An empty exam list stops here with a toast, so the answer page only opens when
                // there are questions.
                if (bean!=null && bean.examInfoList.obj.size() == 0) {
                    Utils.showToast(activity,"暂时还没有检测题目");
                    return;
                }
                if(bean!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VID", bean.vid);
                    startActivity(AnSwerPage.class, bundle);
                } else {
                    ToastUtil.showToast("请刷新数据");
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
            }
        });

        articleLectureurl.setOnClickListener(view-> {
            if (User.init().isLogin()) {
                if(bean ==null) {
                    ToastUtil.showToast("请刷新数据");
                    return;
                }
                if (bean.lectureurl != null  && !"".equals(bean.lectureurl)) {
                    Bundle bundle = new Bundle();
                    // The lecture path is appended to a fixed base address and passed under the
                    // key "articleLectureurl".
                    bundle.putString("articleLectureurl", "https://app.example" + bean.lectureurl);
                    startActivity(LectureurlActivity.class, bundle);
                } else {
                    Utils.showToast(activity,"暂时还没有课程讲义");
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
            }
        });

        // The charge icon is shown only when free equals "0"; any other value, or a null bean,
        // hides it.
        if(bean!=null && "0".equals(bean.free))
            is_change.setVisibility(View.VISIBLE);
        else
            is_change.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in initView, which runs again for each new view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CheckEvent event) {
        if(event == null)
            return;
        // Only code 4 changes the view. The stored count is never increased, so repeated events
        // keep showing the same value: the original count plus one.
        if(event.code == 4 && bean!=null) {
            collectnum.setText(bean.collectnum + 1 + "");
        }
    }
}
