/*
 * Shows a vertical list of catalog entries inside DetailControVediolActivity and fills it from the
 * catalog endpoint through RequestPost. initView inflates the layout, casts the host activity,
 * attaches a RecyclerAdapterCat over the initially empty dataslog and then calls getCatalog. When
 * the callback receives a non-empty list, that list replaces dataslog and is handed to the adapter
 * through setmDataset. A null or empty response only shows a toast.
 */
package com.velvalix.myapp.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.adapter.RecyclerAdapterCat;
import com.velvalix.myapp.adapter.SecondaryListAdapter;
import com.velvalix.myapp.bean.CourseBean;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.ui.DetailControVediolActivity;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private String[] mDataset;
    private RecyclerAdapterCat mAdapter;
    private List<SecondaryListAdapter.DataTree<String,String>> datas = new ArrayList<>();
    private DetailControVediolActivity activity;
    private ArrayList<CourseBean> dataslog=new ArrayList<>();

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_cat, null);
        // The cast requires the host to be a DetailControVediolActivity; any other host throws
        // ClassCastException here.
        activity = (DetailControVediolActivity) getActivity();
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);

        mDataset= new String[]{"第一章  基础板块","第二章  工具板块","第三章  编程部分","第四章  工具板块","第五章  工具板块","第六章  工具板块"};
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts on the empty dataslog and only shows rows once getCatalog hands it a
        // response list.
        mAdapter=new RecyclerAdapterCat(activity,dataslog);
        recyclerView.setAdapter(mAdapter);
        getCatalog();
        mAdapter.setOnItemClickListener(new RecyclerAdapterCat.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {


            }
        });


        return view;
    }
    /**
     * Requests the catalog once per initView and pushes the result into the existing adapter
     * rather than creating a new one.
     */
    private void   getCatalog() {
        RequestPost.init().url("https://courses.example/education/getcatalog.json")
                .callBack(new ListCallback<CourseBean>(getActivity(),true)
        {
            @Override
            public void success(List<CourseBean> response) {
                // A null or empty response leaves dataslog and the adapter unchanged and only
                // shows the toast.
                if (response!=null&&response.size()>0){
                    dataslog=null;
                    // The cast assumes ListCallback delivers an ArrayList; any other List
                    // implementation would throw ClassCastException.
                    dataslog= (ArrayList<CourseBean>) response;
                    mAdapter.setmDataset(dataslog);
                }else {
                    ToastUtil.showToast("数据解析异常");
                }


            }
            @Override
            public void failed(BaseBean bean) {
                // Failure handling is left entirely to ListCallback's default behaviour.
                super.failed(bean);

            }
        });

    }
}
