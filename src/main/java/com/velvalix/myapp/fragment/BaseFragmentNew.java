package com.velvalix.myapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtemex.utils.UIUtil;
import com.velvalix.myapp.base.BaseActivity;

/**
 * Base of the fragments that build their own view. onCreateView returns initView(), and initData()
 * runs each time that view has been created, whether a pager or a plain transaction shows the
 * fragment (setUserVisibleHint plays no part).
 */
public abstract class BaseFragmentNew extends Fragment {
    /** The host activity, set in onAttach before initView runs. */
    public Activity mActivity;
    public int widthPixels;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // Reuses the width BaseActivity computed; other hosts measure it again.
        if (context instanceof BaseActivity) {
            widthPixels = ((BaseActivity) context).widthPixels;
        } else {
            widthPixels = UIUtil.getDisplayWidth(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /** Builds and returns the fragment's root view. */
    public abstract View initView();

    /** Loads the data once the view exists. Subclasses that override it call super. */
    public void initData() {
    }

    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void startActivity(Class<?> clazz, Bundle bundleObj) {
        Intent intent = new Intent();
        intent.setClass(mActivity, clazz);
        if (bundleObj != null) {
            intent.putExtras(bundleObj);
        }
        startActivity(intent);
    }
}
