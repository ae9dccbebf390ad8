// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: a layout around its content that starts refresh and load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds its content like a FrameLayout. A pull down while the content is at its top starts a
 * refresh, a pull up while it is at its end starts loading more; {@link #autoRefresh()} and
 * {@link #autoLoadMore()} start them from code. The listener runs on the next main-loop turn;
 * with no listener, a refresh ends by itself after 3 s and a load-more after 2 s.
 * Nothing is drawn for the header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        post(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
            else finishRefresh(3000);
        });
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || refreshing || loading) return false;
        loading = true;
        post(() -> {
            if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
            else postDelayed(() -> loading = false, 2000);
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> refreshing = false, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            float dy = ev.getY() - downY;
            float pull = 60 * getResources().getDisplayMetrics().density;
            View content = getChildAt(0);
            if (dy > pull && !content.canScrollVertically(-1)) {
                autoRefresh();
            } else if (-dy > pull && !content.canScrollVertically(1)) {
                autoLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
