/*
 * Shows a three-level expandable course list built from data generated in the code rather than
 * fetched. initView fills mListData with initDate, then wraps it in CourseExpandListViewAdapter.
 * Clicking an item opens CourseDetailActivity whatever id the adapter reports.
 */
package com.velvalix.myapp.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.adapter.CourseExpandListViewAdapter;
import com.velvalix.myapp.bean.CourseFirstModel;
import com.velvalix.myapp.bean.CourseSecondModel;
import com.velvalix.myapp.bean.CourseThirdModel;
import com.velvalix.myapp.ui.CourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseItemExpandableFragment extends BaseFragmentNew {

    private ExpandableListView expandableListView;
    private ImageView imageView ;
    private CourseExpandListViewAdapter mAdapter ;
    private int currentId=1;
    private ArrayList<CourseFirstModel> mListData;
    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_item_course_expandable, null) ;
        imageView=(ImageView)view.findViewById(R.id.iv_course);
        expandableListView=(ExpandableListView)view.findViewById(R.id.elv_course);
        // Must run before the adapter is constructed; otherwise the adapter would receive a null
        // mListData.
        initDate();

        mAdapter=new CourseExpandListViewAdapter(mListData,getActivity());
        expandableListView.setAdapter(mAdapter);
        mAdapter.setListener(new CourseExpandListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int id) {
               // The reported id is ignored, so every item opens the same screen with no extras.
               startActivity(CourseDetailActivity.class);
            }
        });


        return view;
    }
    /**
     * Builds 2 first-level groups, each with 6 second-level entries, each with 3 third-level
     * entries: 12 second-level and 36 third-level items in all. Each title ends with its loop
     * index.
     */
    private void initDate() {
        mListData=new ArrayList<>();
        for (int i=0;i<2;i++)
        {
            CourseFirstModel fistModel=new CourseFirstModel();
            List<CourseSecondModel> models=new ArrayList<>();
            fistModel.setTitle("教程文档"+i);
            fistModel.setListSecondModel(models);
            mListData.add(fistModel);
            for (int j=0;j<6;j++){
                CourseSecondModel tAndCLevel1=new CourseSecondModel();
                List<CourseThirdModel> thirdModelList=new ArrayList<>();
                tAndCLevel1.setTitle("量子力学"+j);
                tAndCLevel1.setListThirdModel(thirdModelList);
                models.add(tAndCLevel1);
                for (int m=0;m<3;m++){
                    CourseThirdModel tAndCLevel2=new CourseThirdModel();
                    tAndCLevel2.setTitle("算法"+m);
                    thirdModelList.add(tAndCLevel2);
                }
            }
        }
    }
}
