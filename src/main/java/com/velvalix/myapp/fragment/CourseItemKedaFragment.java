/*
 * Lists course videos for one block in a vertical RecyclerView. newInstance puts the block id into
 * the arguments, and initView inflates the layout and sets up the list. initData pulls the id out
 * and fires request. Every response gets its own adapter, and tapping an item opens
 * PlayVideoActivity with that item's vid. Because success uses recyclerView, initView has to run
 * before the reply comes in.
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

public class CourseItemKedaFragment extends BaseFragmentNew {
    private RecyclerView recyclerView;
    private CourseItemRecyclerAdapter mAdapter;
    private ArrayList<CourseItemInfoBean> datas = new ArrayList<>();
    private int currentId = 1;
    private String blockId;
    private ImageView imageView;

    /**
     * The block id goes under "type", matching what initData reads. Without this factory the
     * arguments are null and initData would throw.
     */
    public static CourseItemKedaFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        CourseItemKedaFragment fragment = new CourseItemKedaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_coursekeda, null);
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
        // The request carries blockId as its single parameter. Results are delivered later through
        // success.
        RequestPost.init().url("https://api.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId", blockId)
                .callBack(new ListCallback<CourseItemInfoBean>(getActivity(), true) {
                    @Override
                    public void success(List<CourseItemInfoBean> list) {
                        // Only a non-empty list replaces datas. Otherwise the earlier contents
                        // stay, which on the first call means the starting empty list and an empty
                        // view.
                        if (list != null && list.size() > 0) {
                            datas = null;
                            datas = (ArrayList<CourseItemInfoBean>) list;
                        }
                        // Each response replaces the adapter instead of refreshing it, which is
                        // why the listener below is set again on the new instance.
                        mAdapter = new CourseItemRecyclerAdapter(datas, getActivity());
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setListener(new CourseItemRecyclerAdapter.OnCourseItemClickListener() {
                            @Override
                            public void onCourseItemClickListener(CourseItemInfoBean bean) {
                                Bundle bundle = new Bundle();
                                // The clicked item's vid is handed to the player under the "VID"
                                // key, through the startActivity form that takes a class and a
                                // bundle.
                                bundle.putString("VID", bean.vid);
                                startActivity(PlayVideoActivity.class, bundle);
                            }
                        });
                    }
                });
    }


}
