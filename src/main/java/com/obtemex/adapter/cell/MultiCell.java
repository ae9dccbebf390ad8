/*
 * Pairs a layout id, a data value and a DataBinder into a Cell, so rows holding different data
 * types can share one CellAdapter. convert is the only way to build one, and its signature ties
 * the data and the binder to the same T.
 */
package com.obtemex.adapter.cell;

import android.support.annotation.LayoutRes;

import com.obtemex.viewholder.RVViewHolder;

/**
 * description：由布局、数据和 DataBinder 组成的 Cell
 */
public class MultiCell implements Cell {
    private final int layoutId;
    private final Object data;
    private final DataBinder<Object> binder;

    @SuppressWarnings("unchecked")
    private MultiCell(int layoutId, Object data, DataBinder<?> binder) {
        this.layoutId = layoutId;
        this.data = data;
        // The unchecked cast holds because convert gave this binder data of the type it expects.
        this.binder = (DataBinder<Object>) binder;
    }

    public static <T> MultiCell convert(@LayoutRes int layoutId, T data, DataBinder<T> binder) {
        return new MultiCell(layoutId, data, binder);
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onBind(RVViewHolder holder) {
        // With a null binder, binding does nothing and the inflated layout is shown as is.
        if (binder != null) {
            binder.bindData(holder, data);
        }
    }
}
