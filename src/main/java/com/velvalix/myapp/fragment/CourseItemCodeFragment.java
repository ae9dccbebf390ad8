/*
 * Lists the videos of one course block. newInstance stores the block id under "type", and initData
 * reads it back and calls request to fetch the videos for that block. On success a non-empty
 * response replaces datas, a new adapter is attached, and tapping an item opens PlayVideoActivity
 * with the item's vid under "VID".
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

/**
 * 课程列表界面
 */
public class CourseItemCodeFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private ImageView imageView ;
    private CourseItemRecyclerAdapter mAdapter ;
    private ArrayList<CourseItemInfoBean> datas=new ArrayList<>() ;
    private int currentId=1;
    private String blockId ;
    /**
     * The block id travels under the key "type", which initData reads back.
     */
    public static CourseItemCodeFragment newInstance(String id){
        Bundle bundle =new Bundle() ;
        bundle.putString("type",id) ;
        CourseItemCodeFragment fragment = new CourseItemCodeFragment() ;
        fragment.setArguments(bundle);
        return fragment ;
    }


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_coursecode, null);
        imageView=(ImageView) view.findViewById(R.id.iv_course);
        recyclerView=(RecyclerView) view.findViewById(R.id.rv_item_course);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        blockId = getArguments().getString("type") ;
        request();

    }
    void request(){
        // The block id is sent as the "blockId" parameter. With no failed override, request errors
        // fall to ListCallback's own handling.
        RequestPost.init().url("https://courses.example/api/Edu/education/videoinfoByBlockId.json")
           .param("blockId",blockId)
           .callBack(new ListCallback<CourseItemInfoBean>(getActivity(),true)
           {
            @Override
            public void success(List<CourseItemInfoBean> response) {
                // A null or empty response keeps the previous datas, initially the empty list, so
                // the adapter below is still built and shows no rows.
                if (response!=null&&response.size()>0){
                    datas=null;
                    // The cast assumes ListCallback delivers an ArrayList; any other List
                    // implementation would throw ClassCastException.
                    datas= (ArrayList<CourseItemInfoBean>) response;
                }
                // Each successful response builds and attaches a new adapter in place of the old
                // one.
                mAdapter = new CourseItemRecyclerAdapter(datas,getActivity());
                recyclerView.setAdapter(mAdapter);
                mAdapter.setListener(new CourseItemRecyclerAdapter.OnCourseItemClickListener() {
                    @Override
                    public void onCourseItemClickListener(CourseItemInfoBean bean) {
                        Bundle bundle = new Bundle() ;
                        bundle.putString("VID",bean.vid);
                        startActivity(PlayVideoActivity.class,bundle);
                    }
                });
            }
        });

    }
}
