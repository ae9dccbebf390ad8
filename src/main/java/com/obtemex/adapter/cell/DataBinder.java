/*
 * Fills an RVViewHolder from a value of type T; MultiCell calls it when its row is bound.
 */
package com.obtemex.adapter.cell;

import com.obtemex.viewholder.RVViewHolder;

/**
 * description：把数据绑定到 ViewHolder
 */
public interface DataBinder<T> {
    void bindData(RVViewHolder holder, T data);
}
