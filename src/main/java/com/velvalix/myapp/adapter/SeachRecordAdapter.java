/*
 * Shows course search results in the item_course_info layout on top of BaseRecycleAdapter, which
 * supplies the list, the context, the view lookup by id and the click listener used here. bindData
 * fills the title, cover, view count and fee label, and forwards row taps as positions.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.HomeFineClassBean;

import java.util.List;

public class SeachRecordAdapter extends BaseRecycleAdapter<HomeFineClassBean> {


    public SeachRecordAdapter(List<HomeFineClassBean> datas, Context context) {
        super(datas,context);
    }

    @Override
    protected void bindData(BaseRecycleAdapter<HomeFineClassBean>.BaseViewHolder holder, final int position) {

        LinearLayout ll_item_course = (LinearLayout) holder.getView(R.id.ll_item_course);
        ImageView iv_course_cover = (ImageView) holder.getView(R.id.iv_course_cover);
        TextView tv_course_title = (TextView) holder.getView(R.id.tv_course_title);
        TextView iv_course_free = (TextView) holder.getView(R.id.iv_course_free);
        TextView iv_course_reading = (TextView) holder.getView(R.id.iv_course_reading);

        tv_course_title.setText(datas.get(position).title);
        Glide.with(mContext).load(datas.get(position).img).into(iv_course_cover);
        iv_course_reading.setText(datas.get(position).view);
        // free 0 shows the free label and 1 the paid label; any other value leaves the label's
        // existing text, which on a reused row is the previous item's.
        switch (datas.get(position).free){
            case 0:
                iv_course_free.setText("免费");
                break;
            case 1:
                iv_course_free.setText("收费");
                break;
            default:
                break;
        }
        ll_item_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The listener is looked up at click time, so one set after binding still receives
               // taps.
               if(mRvItemOnclickListener!=null){
                   mRvItemOnclickListener.RvItemOnclick(position);
               }

            }
        });

    }



    @Override
    public int getLayoutId() {
        return R.layout.item_course_info;
    }

    /**
     * Replaces the list reference rather than copying its items, then redraws every row.
     */
    public void setDatas(List<HomeFineClassBean> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }


}
