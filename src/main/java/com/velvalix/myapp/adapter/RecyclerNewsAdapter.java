/*
 * Binds news items to rows showing a cover image, title, view count and reply count, with an
 * optional click callback per row. onCreateViewHolder finds a row's views once and
 * onBindViewHolder fills them from the item at that position.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.HomeFineNewsBean;

import java.util.ArrayList;
import java.util.List;

public class RecyclerNewsAdapter extends RecyclerView.Adapter<RecyclerNewsAdapter.ViewHolder>{

   /**
    * Items read by position; must be non-null because getItemCount reads its size.
    */
   private List<HomeFineNewsBean> mDataset;
    private Context context;
    private ArrayList<View> mFootView;

    //自定义的ViewHolde 必须继承ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView content;
        TextView see;
        TextView comment;
        RelativeLayout rel;

        public ViewHolder(View v) {
            super(v);
        }

    }
    //点击回调接口
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }
    //设置监听方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Checked when each row is bound, so setting it affects a row only once that row is bound
     * again.
     */
    private OnItemClickListener listener;
   public RecyclerNewsAdapter(Context ct,List<HomeFineNewsBean> data) {
        mDataset = data;
        context =ct;


    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newitem, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.rel =(RelativeLayout) view.findViewById(R.id.rel);
        vh.imageView=(ImageView) view.findViewById(R.id.newImage);
        vh.content=(TextView) view.findViewById(R.id.newslay);
        vh.see=(TextView) view.findViewById(R.id.seenum);
        vh.comment=(TextView) view.findViewById(R.id.commnum);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
            HomeFineNewsBean d = mDataset.get(position);
            // The cover address is the fixed files prefix with topicface appended directly, with
            // no separator added.
            Glide.with(context).load("https://files.example/files/" +d.topicface).into(holder.imageView);
        holder.content.setText(d.title);
        holder.see.setText(d.seecount);
        holder.comment.setText(d.replycount);
        //如果设置了回调，则设置点击事件
        if (listener != null) {
            // The whole rel layout is the click target, and it reports the position captured at
            // bind time.
            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v,position);
                }
            });
        }
    }

}
