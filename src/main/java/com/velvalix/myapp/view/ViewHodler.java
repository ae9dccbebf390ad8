package com.velvalix.myapp.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a recycled list row in the row's tag, keyed by id.
 */
public class ViewHodler {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
