/*
 * Lists the videos of one course block under a header image and title; CourseFragment creates one
 * of these for each catalog entry whose type is not 1. newInstance stores the block id, image URL
 * and name under "type", "img" and "name". initData reads them back, sets the title, loads the
 * image and calls request. On success a non-empty response replaces datas, a new adapter is
 * attached, and tapping an item opens PlayVideoActivity with the item's vid under "VID".
 */
package com.velvalix.myapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtemex.utils.GlideApp;
import com.obtemex.utils.net.bean.BaseBean;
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
public class CourseItemFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private ImageView imageView ;
    private TextView textname ;
    private CourseItemRecyclerAdapter mAdapter ;
    private ArrayList<CourseItemInfoBean> datas=new ArrayList<>() ;
    private int currentId=1;
    private String blockId ,imgUrl,name ;
    /**
     * The argument keys here must match the ones initData reads.
     */
    public static CourseItemFragment newInstance(String id,String imgUrl,String name){
        Bundle bundle =new Bundle() ;
        bundle.putString("type",id) ;
        bundle.putString("img",imgUrl) ;
        bundle.putString("name",name) ;
        CourseItemFragment fragment = new CourseItemFragment() ;
        fragment.setArguments(bundle);
        return fragment ;
    }


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_course, null);
        imageView=(ImageView) view.findViewById(R.id.iv_course);
        textname=(TextView) view.findViewById(R.id.textname);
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
         imgUrl = getArguments().getString("img") ;
         name = getArguments().getString("name") ;
        // Uses textname and imageView, which are only set once initView has run.
        textname.setText(name);
        // If the image fails to load, Glide shows the course_banner_basis drawable instead.
        GlideApp.with(getActivity()).load(imgUrl).error(R.drawable.course_banner_basis).into(imageView);
        Log.i("blockIdDDD","blockId="+blockId);
        request();

    }
    void request(){
        RequestPost.init().url("https://courses.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId",blockId)
                .callBack(new ListCallback<CourseItemInfoBean>(getActivity(),true)
                {
                    @Override
                    public void success(List<CourseItemInfoBean> response) {
                        // Logs the response size, with 0 standing for a null response.
                        Log.i("blockIdDDDblockIdDDD","list.size()="+(response==null?0:response.size()));
                        Log.e("list----->>>>",String.valueOf(response));
                        // A null or empty response keeps the previous datas, initially the empty
                        // list, so an empty adapter is still attached.
                        if (response!=null&&response.size()>0){
                            datas=null;
                            datas= (ArrayList<CourseItemInfoBean>) response;
                        }
                        // A new adapter replaces the previous one on every successful response.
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

                    @Override
                    public void failed(BaseBean bean) {
                        // Failure handling is left to ListCallback's default behaviour.
                        super.failed(bean);
                    }
                });

    }
}
