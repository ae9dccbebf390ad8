/*
 * A general RecyclerView holder that finds views inside its item by id. getView(id) casts to
 * whatever type the caller assigns, so a wrong type shows up as a ClassCastException at the call
 * site.
 */
package com.obtemex.viewholder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * description：RecyclerView 通用 ViewHolder
 */
public class RVViewHolder extends RecyclerView.ViewHolder {

    public RVViewHolder(View itemView) {
        super(itemView);
    }

    public View getView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    public void setText(@IdRes int id, CharSequence text) {
        TextView tv = getView(id);
        // The id must exist in this item's layout; otherwise findViewById returns null and setText
        // throws.
        tv.setText(text);
    }
}
