/*
 * Shows course chapters as rows, each of which expands on tap into the chapter's videos, fetched
 * from the server by the chapter's block id. onCreateViewHolder looks up a row's views once, and
 * onBindViewHolder resets the row to collapsed and wires its header tap to getListItem. When the
 * request succeeds, getListItem fills the row's inner layout with one view per video. Each video
 * view shows whether its vid is among the activity's downloads, starts or confirms a download
 * depending on network type, and opens PlayVideoActivity when tapped.
 */
package com.velvalix.myapp.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.bean.CourseBean;
import com.velvalix.myapp.bean.CourseItemInfoBean;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.service.DownloadService;
import com.velvalix.myapp.ui.DetailControVediolActivity;
import com.velvalix.myapp.utils.Utils;
import com.velvalix.myapp.utils.netState;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapterCat extends RecyclerView.Adapter<RecyclerAdapterCat.ViewHolder>{

   /**
    * Chapter list read by position in getItemCount and onBindViewHolder, so it must be non-null;
    * replacing it through setmDataset rebinds every row.
    */
   private ArrayList<CourseBean> mDataset;//列表数据
   /**
    * Videos of the last chapter fetched, shared by all rows, so it is cleared at each request and
    * then replaced by the list from a successful response.
    */
   private ArrayList<CourseItemInfoBean> datas  = new ArrayList<>();//列表内数据
    private OnItemClickListener listener;
    /**
     * Host screen: it is the context for inflation, requests and dialogs, the source of the
     * downloaded-vid collection, and the launcher of the player.
     */
    private DetailControVediolActivity activity;



    //点击回调接口
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    //设置监听方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //自定义的ViewHolde 必须继承ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled once in onCreateViewHolder so binding does no view lookups; linadd receives the
         * video views and pro_bar shows while they load.
         */
        TextView tv;
        LinearLayout linadd;
        RelativeLayout rel_list;
        ProgressBar pro_bar;

        public ViewHolder(View v) {
            super(v);
        }

    }
   public RecyclerAdapterCat(DetailControVediolActivity activity, ArrayList<CourseBean> dataset) {

        mDataset = dataset;
        this.activity=activity;

    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reitem, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.tv =(TextView) view.findViewById(R.id.tv);
        vh.linadd=(LinearLayout) view.findViewById(R.id.linadd);
        vh.rel_list=(RelativeLayout) view.findViewById(R.id.rel_list);
        vh.pro_bar=(ProgressBar) view.findViewById(R.id.progress);
        return vh;
    }

    /**
     * Shows progress, sends the block id request, and on a non-empty list hides progress and
     * rebuilds linadd with one view per video. On failure progress is hidden; on a null or empty
     * list progress stays showing and linadd gets no children. The return value is whatever datas
     * refers to when the method returns.
     */
    private List<CourseItemInfoBean> getListItem(String blockId, ProgressBar progress, LinearLayout linadd) {

        Log.i("getListItem","blockId=="+blockId);
        Log.i("getListItem","22222");
        datas.clear();
        progress.setVisibility(View.VISIBLE);

        RequestPost.init()
                .url("https://courses.example/api/Edu/education/videoinfoByBlockId.json")
                .param("blockId", blockId)
                .callBack(new ListCallback<CourseItemInfoBean>(activity, true) {
                    @Override
                    public void success(List<CourseItemInfoBean> list) {
                         if (list!=null && list.size()>0){
                             progress.setVisibility(View.GONE);
                             datas=null;
                             datas=(ArrayList<CourseItemInfoBean>) list;
                             // Earlier children are removed first, so a repeated response for the
                             // same row does not duplicate its videos.
                             linadd.removeAllViews();
                             for (int i=0;i<datas.size();i++) {

                                 View temp = View.inflate(activity, R.layout.addview, null);
                                 RelativeLayout relHol=(RelativeLayout) temp.findViewById(R.id.relHol);
                                 TextView tv =(TextView) temp.findViewById(R.id.addview_title);
                                 ImageView tv_img=(ImageView) temp.findViewById(R.id.dowmload);
                                 //判断是否有缓存过 被下载的缓存包名

                                 if (activity.getDownL().contains(datas.get(i).vid)){
                                     Log.i("getDownlist","包含vid=="+datas.get(i).vid);
                                     tv_img.setImageResource(R.drawable.catalog_icon_download_complete);
                                 }else {
                                     Log.i("getDownlist","不包含");
                                     tv_img.setImageResource(R.drawable.catalog_icon_download_default);
                                 }
                                 tv.setText(datas.get(i).title);
                                 // Copied into a final local so the click handlers below keep this
                                 // video while i moves on.
                                 final CourseItemInfoBean item = datas.get(i);
                                 tv_img.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(final View v) {
                                         // Type 1 downloads at once, type 0 asks first through a
                                         // dialog, -1 only shows a toast, and any other value does
                                         // nothing; the download address is videoUrl with url
                                         // appended directly.
                                         int netWorkConnectionType = netState.getNetWorkConnectionType(activity);

                                         if (netWorkConnectionType ==1) {
                                             ToastUtil.showToast("发起下载");
                                             DownloadService.startDownload(activity, item.videoUrl+item.url,item.title,
                                                     item.vid,item.img);
                                         } else if(netWorkConnectionType==0){ //先确认再下载
                                             AlertDialog.Builder normalDialog = Utils.showNormalDialog(activity,item.title);

                                             normalDialog.setPositiveButton("确定",
                                                     new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             Log.i("DownloadService","开始下载");
                                                             ToastUtil.showToast("发起下载");
                                                             DownloadService.startDownload(activity, item.videoUrl+item.url,item.title,
                                                                     item.vid,item.img);

                                                         }
                                                     });
                                             normalDialog.setNegativeButton("关闭",
                                                     new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             Log.i("DownloadService","取消");
                                                         }
                                                     });

                                             normalDialog.show();
                                         }else if(netWorkConnectionType==-1){ //没有网络时
                                             ToastUtil.showToast("无可用网络，请检查网络连接");
                                         }
                                     }
                                 });

                                 // Tapping the video row opens PlayVideoActivity with the vid
                                 // under the key VID.
                                 relHol.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         Bundle bundle = new Bundle();
                                         bundle.putString("VID",item.vid);
                                         Intent intent = new Intent();
                                         intent.putExtras(bundle);
                                         intent.setClass(activity, PlayVideoActivity.class);
                                         activity.startActivity(intent);
                                     }
                                 });

                                 Log.i("onBindViewHolder","addview");
                                 linadd.addView(temp);
                             }
                         }

                    }

                    @Override
                    public void failed(BaseBean basebean) {
                        super.failed(basebean);
                       progress.setVisibility(View.GONE);
                    }
                });
        return datas;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Chapter numbers are one-based: position 0 with name Intro shows 第1章： Intro.
        holder.tv.setText("第" + (position + 1) + "章：" + " " + mDataset.get(position).name);
        // A recycled row starts collapsed, without the videos of the chapter it showed before.
        holder.linadd.removeAllViews();
        holder.linadd.setVisibility(View.GONE);
        holder.pro_bar.setVisibility(View.GONE);
        holder.rel_list.setOnClickListener(new View.OnClickListener() {
            @Override//刷新父布局给子布局动态添加view
            public void onClick(View v) {
                Log.i("getListItem","111111");
                // Child count serves as the open flag: a row with videos collapses and drops them,
                // and any other row expands and fetches again, so every expand is a fresh request.
                // Until a response adds views the row counts as closed, so another tap sends
                // another request.
                if (holder.linadd.getChildCount()>0){
                    holder.linadd.removeAllViews();
                    holder.linadd.setVisibility(View.GONE);
                }else {
                    holder.linadd.setVisibility(View.VISIBLE);
                    // Passes this holder's own progress bar and layout, so the response fills the
                    // row that was tapped.
                    getListItem(mDataset.get(position).blockid,holder.pro_bar,holder.linadd);
                    Log.i("getListItem","44444");
                }

            }
        });


        //如果设置了回调，则设置点击事件
        if (listener != null) {
            // The listener is checked at bind time, so rows bound before setOnItemClickListener
            // get no title click until rebound; the position passed is the one captured at that
            // bind.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v,position);
                }
            });
        }
    }



    /**
     * Swaps in a new chapter list and rebinds all rows from it.
     */
    public void setmDataset(ArrayList<CourseBean> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }




}
