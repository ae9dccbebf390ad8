/*
 * Fetches one block's course videos and shows them as a vertical RecyclerView list. newInstance
 * keeps the block id in the arguments, and initView inflates the layout and attaches a vertical
 * LinearLayoutManager. initData retrieves the id and calls request. The success callback builds a
 * new adapter and makes item taps open PlayVideoActivity with the item's vid. recyclerView is used
 * there, so initView must precede the response.
 */
package com.velvalix.myapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.adapter.CourseItemRecyclerAdapter;
import com.velvalix.myapp.bean.CourseItemInfoBean;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;

import java.util.ArrayList;
import java.util.List;

public class CourseItemUtilsFragment extends BaseFragmentNew {
    private RecyclerView recyclerView;
    private CourseItemRecyclerAdapter mAdapter;
    private ArrayList<CourseItemInfoBean> datas = new ArrayList<>();
    private int currentId = 1;
    private String blockId;
    private ImageView imageView;

    /**
     * initData reads the block id back from "type". A fragment created without this factory has no
     * arguments, and that read would throw.
     */
    public static CourseItemUtilsFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        CourseItemUtilsFragment fragment = new CourseItemUtilsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_courseutils, null);
        imageView = (ImageView) view.findViewById(R.id.iv_course);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_item_course);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        return view;
    }


    @Override
    public void initData() {
        super.initData();
        blockId = getArguments().getString("type");
        request();
    }

    void request() {
        // blockId is the single parameter sent. The video list is returned asynchronously in
        // success.
        RequestPost.init().url("https://api.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId", blockId)
                .callBack(new ListCallback<CourseItemInfoBean>(getActivity(), true) {
                    @Override
                    public void success(List<CourseItemInfoBean> list) {
                        // A null or empty reply leaves datas as it was. After the first request
                        // that is the initial empty list, so nothing is displayed.
                        if (list != null && list.size() > 0) {
                            datas = null;
                            datas = (ArrayList<CourseItemInfoBean>) list;
                        }
                        // A fresh adapter replaces the old one on each reply, so the click
                        // listener has to be attached to it again below.
                        mAdapter = new CourseItemRecyclerAdapter(datas, getActivity());
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setListener(new CourseItemRecyclerAdapter.OnCourseItemClickListener() {
                            @Override
                            public void onCourseItemClickListener(CourseItemInfoBean bean) {
                                Bundle bundle = new Bundle();
                                // The tapped item's vid reaches PlayVideoActivity under "VID", via
                                // the startActivity variant that accepts a class and a bundle.
                                bundle.putString("VID", bean.vid);
                                startActivity(PlayVideoActivity.class, bundle);
                            }
                        });
                    }
                });
    }


}
