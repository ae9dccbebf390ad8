/*
 * Defines one list row as a layout resource to inflate plus a step that fills the resulting
 * RVViewHolder.
 */
package com.obtemex.adapter.cell;

import android.support.annotation.LayoutRes;

import com.obtemex.viewholder.RVViewHolder;

/**
 * description：列表中的一项：布局与绑定
 */
public interface Cell {
    @LayoutRes
    int getLayoutId();

    void onBind(RVViewHolder holder);
}
