/*
 * Alternative base screen. It registers itself in ActivityStackManager through a weak reference on
 * create and unregisters on destroy, and in between it inflates getLayoutId(), calls initView and
 * then the getStatusBar hook. Its loading indicator is a full-screen view inflated from
 * layout_loading and added to the window's decor view, not a dialog. The show, title, dismiss,
 * back-press and destroy paths share the mProgressDialog field, where null means no overlay is
 * shown. The title-bar helpers fill the rl_layout header by view id and expect those views to be
 * in the layout.
 */
package com.velvalix.myapp.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velvalix.myapp.R;
import com.velvalix.myapp.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseActivityNew extends AppCompatActivity {
    public final String TAG = this.getClass().getName();
    public Activity context;
    /**
     * The same reference object is passed to both addActivity and removeActivity, so the manager
     * receives an identical reference on both calls.
     */
    private WeakReference<Activity> weak;

    View mProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        weak = new WeakReference<>(context);
        ActivityStackManager.getInstance().addActivity(weak);
        setContentView(getLayoutId());
        initView();
        // An empty hook that runs after initView, for subclasses that style the status bar.
        getStatusBar();
    }

    public void getStatusBar() {
    }

    public abstract int getLayoutId();

    public abstract void initView();

    //加载初始显示
    public void showProgressDialog() {
        // At most one overlay exists at a time; repeated calls do nothing until it is dismissed.
        if(mProgressDialog != null){
            return;
        }
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        mProgressDialog =  LayoutInflater.from(this).inflate(R.layout.layout_loading,null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mProgressDialog.setLayoutParams(layoutParams);
        // The overlay is added to the decor view with MATCH_PARENT size, so it covers the whole
        // window, title bar included.
        decorView.addView(mProgressDialog);
    }

    protected void showProgressTitle(String msg) {
        // The text changes only while an overlay exists and is attached; otherwise the call is
        // silently ignored.
        if(mProgressDialog!=null && mProgressDialog.isAttachedToWindow()){
            TextView view = mProgressDialog.findViewById(R.id.tv_progress);
            view.setText(msg);
        }
    }

    protected void showProgressDialog(String str) {
        if(mProgressDialog==null){
            showProgressDialog();
        }
        // Sets the text on the existing overlay or on the one just created.
        TextView view = mProgressDialog.findViewById(R.id.tv_progress);
        view.setText(str);
    }

    //隐藏加载初始显示
    public void dismissProgressDialog() {
        if(mProgressDialog!=null && mProgressDialog.getParent()!=null){
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.removeView(mProgressDialog);
        }
        // The field is cleared even when the view was not attached, so the next show inflates a
        // fresh overlay.
        mProgressDialog = null;
    }

    protected void setBarTitle(String title){
        Utils.setLayoutParams(findViewById(com.velvalix.myapp.R.id.rl_layout), 0, Utils.getStatusHeight(context));
        // A null or empty title keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(title)){
            TextView titleTv = findViewById(com.velvalix.myapp.R.id.title_tv);
            titleTv.setText(title);
        }
    }

    protected View setLeftImage(int resId){
        // A resId of 0 keeps the existing image and only makes the icon act as back; any other id
        // swaps the image without binding a click.
        if(resId == 0){
            findViewById(com.velvalix.myapp.R.id.title_left_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            return  null;
        }
        ImageView view = findViewById(com.velvalix.myapp.R.id.title_left_iv);
        view.setImageResource(resId);
        return view;
    }

    protected View setRightImage(int resId){
        ImageView titleRightContactUs = findViewById(com.velvalix.myapp.R.id.title_right_contact_us);
        titleRightContactUs.setImageResource(resId);
        titleRightContactUs.setVisibility(View.VISIBLE);
        return titleRightContactUs;
    }
    protected View setRightText(String text){
        TextView titleRightTv = findViewById(com.velvalix.myapp.R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText(text);
        return titleRightTv;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back first removes a showing overlay; only a press with no overlay finishes the screen.
        if (mProgressDialog != null) {
            dismissProgressDialog();
        } else {
            finish();
        }
    }

    public void startAnim() {
    }

    public void startAnimActivity(Intent intent) {
        startActivity(intent);
        startAnim();
    }

    //友盟
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same weak reference that onCreate registered.
        ActivityStackManager.getInstance().removeActivity(weak);
        if(mProgressDialog!=null){
            dismissProgressDialog();
        }
    }
}
