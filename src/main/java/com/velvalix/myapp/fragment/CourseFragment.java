/*
 * Course screen with a header padded for the status bar, a search entry, a vertical list of course
 * categories and a content area holding one child fragment per category. initData calls request,
 * which fetches the catalog. On success it marks the first item chosen, installs the adapter and
 * its click listener, builds one child fragment per item and shows the first one. Clicking another
 * item clears every isChosed flag, swaps the visible fragment with showFragment, marks the clicked
 * item and refreshes the list. The indexes of datas, fragments and currentId must stay aligned,
 * because a list position is used directly as a fragment index.
 */
package com.velvalix.myapp.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.UIUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.adapter.CourseRecyclerAdapter;
import com.velvalix.myapp.bean.CourseBean;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程界面
 */
public class CourseFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private CourseRecyclerAdapter mAdapter ;
    private ArrayList<CourseBean> datas=new ArrayList<>() ;
    private RelativeLayout rel_rearch;
    /**
     * Index of the visible child fragment; starting at 0 matches the first fragment shown and the
     * first item marked chosen.
     */
    private int currentId=0;
    private List<BaseFragmentNew> fragments =new ArrayList<>() ;
    private FragmentManager fragmentManager ;
    /**
     * The child fragment currently shown in fl_content, or null before the first showFragment
     * call.
     */
    private BaseFragmentNew currentFragment ;

    @Override
    public void initData() {
        super.initData();
        request();
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_course, null);
        // The padding is the status bar height plus dip2px of 10, and the header height adds
        // dip2px of 40 on top of that. For example, a 72px status bar with dip2px returning 30 and
        // 120 gives padding 102 and height 222.
        int plus = UIUtil.getStateBarHeight(mActivity);
        int plus_heighy = UIUtil.dip2px(mActivity, 10) + plus;
        int height = UIUtil.dip2px(mActivity, 40) + plus_heighy;
        view.findViewById(R.id.rlHome).setPadding(0, plus_heighy, 0, 0);
        UIUtil.setLayoutWH(view.findViewById(R.id.rlHome), 0, height);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_course);
        rel_rearch = (RelativeLayout) view.findViewById(R.id.rel_rearch);
        rel_rearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchActivity.class);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    /**
     * Needs fragmentManager set and a valid index into fragments. A fragment is added on its first
     * display and only shown afterwards, and the previous one is hidden. For example,
     * showFragment(0) with no current fragment only adds 0; a later showFragment(2) hides 0 and
     * adds 2; going back to 0 hides 2 and shows 0.
     */
    private void showFragment(int id) {
        currentId = id;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragments.get(id).isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.fl_content, fragments.get(id));
            } else {
                transaction.hide(currentFragment)
                        .add(R.id.fl_content, fragments.get(id));
            }
        } else {
            if (currentFragment == null) {
                transaction.show(fragments.get(id));
            } else {
                transaction.hide(currentFragment)
                        .show(fragments.get(id));
            }
        }
        // Recorded before committing so the next call knows which fragment to hide.
        currentFragment = fragments.get(id);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }
   void request(){
        RequestPost.init().url("https://courses.example/education/getcatalog.json")
                .callBack(new ListCallback<CourseBean>(getActivity(),true)
                {
                    @Override
                    public void success(List<CourseBean> response) {
                        if (response!=null&&response.size()>0){
                            datas=null;
                            datas= (ArrayList<CourseBean>) response;
                            // Marks the first entry to match the showFragment(0) call below and
                            // currentId's initial 0.
                            datas.get(0).isChosed=true;
                            mAdapter = new CourseRecyclerAdapter(datas);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setListener(new CourseRecyclerAdapter.OnCourseItemClickListener() {
                                @Override
                                public void onCourseItemClickListener(CourseBean bean, int id) {
                                    // Tapping the category already shown does nothing; id is
                                    // treated as the position shared by datas and fragments.
                                    if(currentId==id){
                                        return ;
                                    }

                                    for (CourseBean databean : datas) {
                                           databean.isChosed=false ;
                                    }
                                    showFragment(id);
                                    // Set after clearing every flag, so exactly one item is marked
                                    // chosen before the redraw.
                                    datas.get(id).isChosed=true ;
                                    mAdapter.notifyDataSetChanged();
                                }
                            });


                            // The child fragments are managed by the activity's support fragment
                            // manager and placed into fl_content.
                            fragmentManager = getActivity().getSupportFragmentManager();
                            for (int i = 0; i <datas.size() ; i++) {
                                // Items with type 1 get a web-page fragment built from their url;
                                // every other type gets a course list built from blockid, img and
                                // name.
                                if(datas.get(i).type==1){
                                    fragments.add(CourseItemAcademicFragment.newInstance(datas.get(i).url));
                                }else {
                                    fragments.add(CourseItemFragment.newInstance(datas.get(i).blockid,datas.get(i).img,datas.get(i).name));
                                }

                            }
                            // Creates the child fragments first, because showFragment looks them
                            // up by index.
                            showFragment(0) ;
                        }else {
                            ToastUtil.showToast("数据解析异常");
                        }


                    }
                    @Override
                    public void failed(BaseBean bean) {
                        // Failure only shows a toast and does not call ListCallback's default
                        // failed handling.
                        ToastUtil.showToast("课程相关接口请求失败");

                    }
                });

    }


}
