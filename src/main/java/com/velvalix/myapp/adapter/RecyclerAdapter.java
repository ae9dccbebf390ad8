/*
 * Shows course chapters as expandable rows; tapping a chapter header flips its isOpen flag and
 * rebinds that row. When an open chapter has no cached lessons, binding shows a progress bar and
 * requests them by block id. A non-empty response is stored in a map keyed by block id and the row
 * is rebound, which then inflates one child view per lesson. Each lesson offers a download, gated
 * on the network type, and playback in a new PlayVideoActivity. Cache entries stay for the
 * adapter's lifetime.
 */
package com.velvalix.myapp.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtemex.utils.ToastUtil;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.bean.CourseBean;
import com.velvalix.myapp.bean.CourseItemInfoBean;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.service.DownloadService;
import com.velvalix.myapp.utils.Utils;
import com.velvalix.myapp.utils.netState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适配器
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    /**
     * Chapters with their open or closed state; isOpen lives on the bean, so it survives view
     * recycling.
     */
    private ArrayList<CourseBean> mDataset;
    /**
     * Used to inflate lesson views, build dialogs, read the downloaded-id list, start downloads
     * and launch playback.
     */
    private PlayVideoActivity activity;
    /**
     * Lessons per chapter keyed by blockid, shared by all rows; only filled after a successful
     * non-empty response.
     */
    private Map<String, List<CourseItemInfoBean>> cache = new HashMap<>();

    public RecyclerAdapter(PlayVideoActivity activity, ArrayList<CourseBean> list) {
        this.mDataset = list;
        this.activity = activity;
    }

    //点击事件的接口
    private OnItemClickListener listener;

    /**
     * Here pos is the adapter position, which equals the dataset index since this adapter has no
     * header.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int pos);
    }

    //设置点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * 创建ViewHoloder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder's fields are filled here rather than in its constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reitem, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.tv = (TextView) view.findViewById(R.id.tv);
        holder.linadd = (LinearLayout) view.findViewById(R.id.linadd);
        holder.rel_list = (RelativeLayout) view.findViewById(R.id.rel_list);
        holder.pro_bar = (ProgressBar) view.findViewById(R.id.progress);
        return holder;
    }

    /**
     * Three states: open with cached lessons renders them; open without a cache shows the spinner
     * and fetches; closed hides everything.
     */
    private void itemData(LinearLayout linadd, ProgressBar progress, int pos) {

        CourseBean courseBean = mDataset.get(pos);
        List<CourseItemInfoBean> items = querryCache(courseBean.blockid);
        // The spinner shows only while a chapter is open and has no cached lessons yet.
        progress.setVisibility(courseBean.isOpen && (items == null || items.isEmpty()) ? View.VISIBLE : View.GONE);
        if (courseBean.isOpen && items != null && !items.isEmpty()) {
            // Cleared first because a recycled holder may still hold another chapter's lesson
            // views.
            linadd.removeAllViews();
            linDataList(items, linadd);
            linadd.setVisibility(View.VISIBLE);
        } else if (courseBean.isOpen) {
            String id = courseBean.blockid;
            // The response comes back through requestChildDatas, which fills the cache and rebinds
            // pos so the first branch runs.
            requestChildDatas(id, pos);
            linadd.setVisibility(View.GONE);
        } else {
            linadd.setVisibility(View.GONE);
        }
    }

    /**
     * 动态加载数据操作
     */
    private void linDataList(List<CourseItemInfoBean> items, LinearLayout linadd) {
        for (CourseItemInfoBean item : items) {
            View view = View.inflate(activity, R.layout.addview, null);
            RelativeLayout relHol = (RelativeLayout) view.findViewById(R.id.relHol);
            TextView addview_title = (TextView) view.findViewById(R.id.addview_title);
            ImageView dowmload = (ImageView) view.findViewById(R.id.dowmload);
            // The download icon shows complete if the activity's download list contains this
            // lesson's vid.
            if (activity.getDownL().contains(item.vid)) {
                dowmload.setImageResource(R.drawable.catalog_icon_download_complete);
            } else {
                dowmload.setImageResource(R.drawable.catalog_icon_download_default);
            }
            addview_title.setText(item.title);
            dowmload.setOnClickListener((vv) -> {
                // Codes per the branches below: 1 is WiFi, 0 is mobile, -1 is no network; any
                // other value does nothing.
                int netWorkConnectionType = netState.getNetWorkConnectionType(activity);
                if (netWorkConnectionType == 1) {// WIFI
                    ToastUtil.showToast("发起下载");
                    // The download source is videoUrl joined directly with url.
                    DownloadService.startDownload(activity, item.videoUrl + item.url, item.title, item.vid, item.img);
                } else if (netWorkConnectionType == 0) {//移动网络

                    // On mobile data the download starts only after the user confirms the dialog;
                    // closing it does nothing.
                    AlertDialog.Builder show = Utils.showNormalDialog(activity, item.title);

                    show.setPositiveButton("确定", (dialogInterface, i) -> {
                        ToastUtil.showToast("发起下载");
                        DownloadService.startDownload(activity, item.videoUrl + item.url, item.title, item.vid, item.img);
                    });
                    show.setNegativeButton("关闭", (dialogInterface, i) -> {
                    });
                    // 显示
                    show.show();
                } else if (netWorkConnectionType == -1) {
                    // 无网络
                    ToastUtil.showToast("无可用网络，请检查网络连接");
                }

            });
            // Tapping the lesson row opens PlayVideoActivity with the lesson's vid under the key
            // "VID".
            relHol.setOnClickListener((vv) -> {
                Bundle b = new Bundle();
                b.putString("VID",item.vid);
                Intent intent = new Intent();
                intent.putExtras(b);
                intent.setClass(activity, PlayVideoActivity.class);
                activity.startActivity(intent);
            });
            // Lesson views are added invisible and revealed together by the delayed task below.
            view.setVisibility(View.INVISIBLE);
            linadd.addView(view);
        }

        // After 250 ms, every child is made visible, unless the container has been detached from
        // the window by then.
        linadd.postDelayed(() -> {
            if (linadd == null || !linadd.isAttachedToWindow())
                return;
            for (int i = 0; i < linadd.getChildCount(); i++) {
                View targetView = linadd.getChildAt(i);
                targetView.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    /**
     * 数据绑定操作
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i("Receyddd", "onBindViewHolder");
        // Chapter numbering is 1-based: position 0 shows as chapter 1.
        holder.tv.setText("第" + (position+1) + "章： " + mDataset.get(position).name);
        itemData(holder.linadd, holder.pro_bar, position);
        // Flips the flag on the bean, then notifyItemChanged reruns itemData for this row to
        // expand or collapse it.
        holder.rel_list.setOnClickListener((v) -> {
            mDataset.get(position).isOpen = !mDataset.get(position).isOpen;

            notifyItemChanged(position);
        });

        // As with the row toggle, the title handler captures the position at bind time.
        if (listener != null) {
            //添加点击监听
            holder.tv.setOnClickListener(v -> {
                listener.onItemClickListener(v, position);
            });
        }
    }

    /**
     * Replaces the list and redraws everything; the cache is kept, so chapters with a matching
     * blockid reuse their lessons.
     */
    public void setmDataset(ArrayList<CourseBean> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        LinearLayout linadd;
        RelativeLayout rel_list;
        ProgressBar pro_bar;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Null when no lessons are stored for this id.
     */
    private List<CourseItemInfoBean> querryCache(String id) {
        if (cache != null)
            return cache.get(id);
        return null;
    }

    /**
     * Overwrites any earlier entry for the same id.
     */
    private void saveCache(String id, List<CourseItemInfoBean> items) {
        if (cache == null)
            cache = new HashMap<>();
        cache.put(id, items);
    }

    /**
     * Posts the block id and, on success, either reports that no catalog was found or caches the
     * lessons and rebinds row pos.
     */
    private void requestChildDatas(String id, final int pos) {
        RequestPost.init()
                .url("https://api.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId", id)
                .callBack(new ListCallback<CourseItemInfoBean>(activity, true) {
                    @Override
                    public void success(List<CourseItemInfoBean> courseItemInfoBeans) {
                        Log.i("Receyddd", "requestChildDatas");
                        // A null or empty result only shows a toast; nothing is cached and the row
                        // is not rebound.
                        if (courseItemInfoBeans == null || courseItemInfoBeans.isEmpty()) {
                            ToastUtil.showToast("暂未获得目录信息");
                        } else {
                            saveCache(id, courseItemInfoBeans);
                            // Rebinding lets itemData find the cached list and render the lessons.
                            notifyItemChanged(pos);
                        }
                    }

                });
    }

}
