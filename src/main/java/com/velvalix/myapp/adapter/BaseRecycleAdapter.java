/*
 * A base adapter for a list where every row uses one layout. Subclasses supply the layout id and
 * fill each row by position, and the inner BaseViewHolder finds views by id. The list is the
 * caller's own, so after changing it the caller must send the notify calls.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over one list: every row inflates getLayoutId(), and bindData fills it.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleAdapter<T>.BaseViewHolder> {

    protected List<T> datas;
    protected Context mContext;
    /**
     * Set through setRvItemOnclickListener and readable by subclasses.
     */
    protected RvItemOnclickListener mRvItemOnclickListener;

    public BaseRecycleAdapter(List<T> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. The parent is still
        // passed so the layout params of the root apply.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the position is passed, so subclasses read the item from datas themselves.
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        // datas must not be null.
        return datas.size();
    }

    protected abstract void bindData(BaseViewHolder holder, int position);

    public abstract int getLayoutId();

    public void setRvItemOnclickListener(RvItemOnclickListener rvItemOnclickListener) {
        this.mRvItemOnclickListener = rvItemOnclickListener;
    }

    public interface RvItemOnclickListener {
        void RvItemOnclick(int position);
    }

    /**
     * As an inner class, each holder belongs to an adapter instance, which is why the holder type
     * is written as BaseRecycleAdapter<T>.BaseViewHolder.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            return itemView.findViewById(id);
        }
    }
}
