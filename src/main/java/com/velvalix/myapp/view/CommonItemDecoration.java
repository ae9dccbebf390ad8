package com.velvalix.myapp.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps for a grid: horizontalSpace between the columns and at both edges, verticalSpace
 * above the first row and below every row. With two columns each item is
 * (width - 3 * horizontalSpace) / 2 wide.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace;
    private int verticalSpace;

    public CommonItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
        outRect.right = (column + 1) * horizontalSpace / spanCount;
        if (parent.getChildAdapterPosition(view) < spanCount) {
            outRect.top = verticalSpace;
        }
        outRect.bottom = verticalSpace;
    }
}
