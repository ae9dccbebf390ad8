/*
 * Shows a vertical list of course videos for one block, loaded from the server. newInstance stores
 * the block id in the arguments, and initView inflates the layout and gives the RecyclerView a
 * vertical LinearLayoutManager. initData reads the id back and calls request. Each response builds
 * a fresh adapter whose item clicks open PlayVideoActivity. The callback touches recyclerView, so
 * initView must have run before a response arrives.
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

public class CourseItemHardwareFragment extends BaseFragmentNew {
    private RecyclerView recyclerView;
    private CourseItemRecyclerAdapter mAdapter;
    private ArrayList<CourseItemInfoBean> datas = new ArrayList<>();
    private int currentId = 1;
    private String blockId;

    private ImageView imageView;

    /**
     * The block id is stored under "type", the key initData reads. A fragment built without this
     * factory has null arguments, so initData would throw.
     */
    public static CourseItemHardwareFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        CourseItemHardwareFragment fragment = new CourseItemHardwareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_coursehardware, null);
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
        // Sends blockId as the only parameter. The list comes back asynchronously through success.
        RequestPost.init().url("https://api.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId", blockId)
                .callBack(new ListCallback<CourseItemInfoBean>(getActivity(), true) {
                    @Override
                    public void success(List<CourseItemInfoBean> list) {
                        // On a null or empty response, datas keeps whatever it held before. On a
                        // first load, that is the initial empty list, so the view shows nothing.
                        if (list != null && list.size() > 0) {
                            datas = null;
                            datas = (ArrayList<CourseItemInfoBean>) list;
                        }
                        // A new adapter is made for each response rather than the old one being
                        // updated, so the click listener is attached again every time.
                        mAdapter = new CourseItemRecyclerAdapter(datas, getActivity());
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setListener(new CourseItemRecyclerAdapter.OnCourseItemClickListener() {
                            @Override
                            public void onCourseItemClickListener(CourseItemInfoBean bean) {
                                Bundle bundle = new Bundle();
                                // The player receives the clicked item's vid under "VID". This
                                // startActivity overload takes a class and a bundle.
                                bundle.putString("VID", bean.vid);
                                startActivity(PlayVideoActivity.class, bundle);
                            }
                        });
                    }
                });
    }


}
