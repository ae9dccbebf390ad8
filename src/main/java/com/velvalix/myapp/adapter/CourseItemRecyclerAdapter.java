/*
 * Lists the CourseItemInfoBean entries of one course block in a RecyclerView: each row loads the
 * cover image with Glide and shows the title, the view count and a label derived from free. A tap
 * passes the row's whole bean to the listener. The list is held by reference, and each position
 * indexes straight into it.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.CourseItemInfoBean;

import java.util.ArrayList;

/**
 * The video list of one course block: cover, title, price label and view count (the row layout of
 * SeachRecordAdapter).
 */
public class CourseItemRecyclerAdapter extends RecyclerView.Adapter<CourseItemRecyclerAdapter.ViewHolder> {

    private ArrayList<CourseItemInfoBean> datas;
    private Context mContext;
    /**
     * Null until setListener is called; rows ignore taps until then.
     */
    private OnCourseItemClickListener listener;

    public interface OnCourseItemClickListener {
        void onCourseItemClickListener(CourseItemInfoBean bean);
    }

    public CourseItemRecyclerAdapter(ArrayList<CourseItemInfoBean> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    public void setListener(OnCourseItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title, free, reading;

        ViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.iv_course_cover);
            title = v.findViewById(R.id.tv_course_title);
            // The ids begin with iv_, but these fields are TextViews, so the layout views with
            // these ids must be TextViews.
            free = v.findViewById(R.id.iv_course_free);
            reading = v.findViewById(R.id.iv_course_reading);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_course_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CourseItemInfoBean bean = datas.get(position);
        holder.title.setText(bean.title);
        // Glide binds the request to the ImageView, so a recycled row's earlier image load is
        // replaced by this one.
        Glide.with(mContext).load(bean.img).into(holder.cover);
        holder.reading.setText(bean.view);
        // free 0 and free 1 each get their own label; any other value leaves the label empty, so
        // free = 2 shows "".
        holder.free.setText(bean.free == 0 ? "免费" : bean.free == 1 ? "收费" : "");
        // Each bind sets a fresh listener that replaces the one from the row's earlier use and
        // captures this position's bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCourseItemClickListener(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
