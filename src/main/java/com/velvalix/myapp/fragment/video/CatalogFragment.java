/*
 * Shows a course catalog as a vertical RecyclerView list of CourseBean items inside a
 * PlayVideoActivity. initView builds the list on an empty adapter and then starts getCatalog,
 * whose network callback hands the received list to that same adapter, so rows appear only after a
 * request returns at least one item.
 */
package com.velvalix.myapp.fragment.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.adapter.RecyclerAdapter;
import com.velvalix.myapp.adapter.SecondaryListAdapter;
import com.velvalix.myapp.bean.CourseBean;
import com.velvalix.myapp.fragment.BaseFragmentNew;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录列表
 */

public class CatalogFragment extends BaseFragmentNew {


    private RecyclerView recyclerView;
    private RecyclerAdapter mAdapter;
    private String[] mDataset;
    private PlayVideoActivity activity;
    //一级列表数据
    private List<SecondaryListAdapter.DataTree<String, String>> datas = new ArrayList<>();
    private ArrayList<CourseBean> dataslog = new ArrayList<>();


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_cat, null);
        // The cast requires the host activity to be a PlayVideoActivity; any other host throws
        // ClassCastException here.
        activity = (PlayVideoActivity) getActivity();

        recyclerView = view.findViewById(R.id.recyclerview);
        mDataset = new String[]{"第一章  基础板块", "第二章  工具板块", "第三章  编程部分",
                "第四章  工具板块", "第五章  工具板块", "第六章  工具板块"};
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);
        // 创建Adapter，并指定数据集
        mAdapter = new RecyclerAdapter(activity, dataslog);
        // 设置Adapter
        recyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so the asynchronous callback can hand its list to
        // mAdapter.
        getCatalog();


        // 设置Item点击监听
        mAdapter.setOnItemClickListener((view1, position) -> {

        });


        return view;
    }


    private void getCatalog() {
        RequestPost.init().url("https://courses.example/education/getcatalog.json")
                .callBack(new ListCallback<CourseBean>(getActivity(), true) {

                    @Override
                    public void success(List<CourseBean> obj) {
                        // A null or empty result leaves the adapter on its previous data, at first
                        // the empty list, and only shows a toast.
                        if (obj != null && obj.size() > 0) {
                            dataslog = null;
                            // The cast assumes the callback delivers an ArrayList; dataslog then
                            // holds the same list the adapter is given.
                            dataslog = (ArrayList<CourseBean>) obj;
                            mAdapter.setmDataset(dataslog);
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        super.failed(bean);
                    }
                });
    }


}
