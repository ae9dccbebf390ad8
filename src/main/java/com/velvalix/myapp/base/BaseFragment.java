/*
 * Base fragment that inflates getLayoutId() and runs initView once its view is created. It runs
 * initData only after the view exists and setUserVisibleHint has marked it visible, as pager
 * adapters do, and then only once. statusFragmet records the last lifecycle step (CREATE, RESUME,
 * STOP or DESTROY). onResumeVisible fires when the fragment is resumed while visible, whether that
 * is reached through onResume or through a visibility change.
 */
package com.velvalix.myapp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtemex.utils.LogUtils;
import com.obtemex.utils.UIUtil;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public View view ;
    public int widthPixels;

    public static final int CREATE=1;
    public static final int RESUME=2;
    public static final int STOP=3;
    public static final int DESTROY=4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        // Reuses the width that BaseActivity already cached; other hosts measure the display
        // again.
        if (context instanceof BaseActivity){
            widthPixels=((BaseActivity)context).widthPixels;
        }else {
            widthPixels= UIUtil.getDisplayWidth(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;
        // Inflating without a parent means the root's layout params from XML are not applied.
        view = inflater.inflate(getLayoutId(),null);
        return view;
    }

    /**
     * Returns the stored view, which is null before onCreateView.
     */
    public View requireView() {
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusFragmet=CREATE;
        initView(view);
        lazyLoad();
    }

    private boolean isCreated = false;
    public boolean hasLoaded = false;
    private boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
        // A fragment that is already resumed and becomes visible gets onResumeVisible immediately.
        if (statusFragmet==RESUME&&isVisibleToUser){
            onResumeVisible();
        }
    }
    public void onResumeVisible(){

    }
    private void lazyLoad() {
        LogUtils.e("isVisibleToUser=" + isVisibleToUser + "/hasLoaded=" + hasLoaded + "/isCreated" + isCreated);
        // Example: a visible hint that arrives before the view exists returns here, and the call
        // from onViewCreated later runs initData. hasLoaded is never reset, so a recreated view
        // does not load again.
        if (!isVisibleToUser || hasLoaded || !isCreated) {
            return;
        }
        initData();
        hasLoaded = true;
    }
    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        statusFragmet=RESUME;
        if (isVisibleToUser){
            onResumeVisible();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        statusFragmet=STOP;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        statusFragmet=DESTROY;
    }
    public abstract int getLayoutId();
    /**
     * Stays 0 until onViewCreated sets CREATE.
     */
    public int statusFragmet=0;
    public abstract void initView(View view);
    public abstract void initData();
}
