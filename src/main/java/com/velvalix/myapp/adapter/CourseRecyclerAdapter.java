/*
 * Feeds the category column: each row is the inflated TextView itself, showing a CourseBean's
 * name. A row whose bean has isChosed set gets blue text on white; any other row gets dark text on
 * a transparent background. A tap passes the bean and the row's current adapter position to the
 * listener. Moving the highlight is up to the caller, which has to change isChosed and refresh the
 * list.
 */
package com.velvalix.myapp.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.CourseBean;

import java.util.ArrayList;

/**
 * The category column of CourseFragment: one row per course, showing its name; the row whose
 * isChosed is set is highlighted.
 */
public class CourseRecyclerAdapter extends RecyclerView.Adapter<CourseRecyclerAdapter.ViewHolder> {

    private ArrayList<CourseBean> datas;
    private OnCourseItemClickListener listener;

    public interface OnCourseItemClickListener {
        /** id is the row's position, which CourseFragment uses as its fragment index. */
        void onCourseItemClickListener(CourseBean bean, int id);
    }

    public CourseRecyclerAdapter(ArrayList<CourseBean> datas) {
        this.datas = datas;
    }

    public void setListener(OnCourseItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View v) {
            super(v);
            // The row layout's root must be a TextView, because the whole item view is cast to
            // one.
            name = (TextView) v;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's Context, which is why the constructor takes none.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CourseBean bean = datas.get(position);
        holder.name.setText(bean.name);
        // Both colours are set on every bind, because a recycled row still carries the colours of
        // the row it last showed.
        holder.name.setTextColor(bean.isChosed ? Color.parseColor("#4688F1") : Color.parseColor("#333333"));
        holder.name.setBackgroundColor(bean.isChosed ? Color.WHITE : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than bind time, so it stays right
                    // after items move; it is RecyclerView.NO_POSITION (-1) while the row's
                    // position is not yet known.
                    listener.onCourseItemClickListener(bean, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
