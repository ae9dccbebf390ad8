/*
 * Feeds a RecyclerView with one header row, one row per news bean and one footer row, so positions
 * run header, then content, then footer. getItemViewType sorts a position by comparing it with the
 * header count and with the header count plus the data count. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills content rows from the dataset, shifted back by
 * the header count. Click callbacks are attached while binding, so a listener set after a row is
 * bound reaches that row only when it is rebound.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.HomeFineNewsBean;

import java.util.List;

/**
 * 实现header、footer、Item的加载
 * 继承自：RecyclerView.Adapter，一定要添加泛型ViewHolder
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor; content positions index into it after subtracting
     * mHeaderCount.
     */
    private List<HomeFineNewsBean> mDataset;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Both counts are fixed at 1, and every position calculation below adds or subtracts them, so
     * changing either shifts all content indices.
     */
    private int mHeaderCount = 1;//头部View个数   此处只有一个头部布局
    private int mBottomCount = 1;//底部View个数
    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; the three values
     * must stay distinct.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    //点击事件的接口
    private OnItemClickListener listener;

    /**
     * pos is the dataset index (adapter position minus header count), not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int pos);
    }
    //设置点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HeaderViewRecyclerAdapter(List<HomeFineNewsBean> dataset, Context context) {
        mContext = context;
        mDataset = dataset;
        mLayoutInflater = LayoutInflater.from(context);
    }
    //点击事件的接口
    private OnItemMoreClickListener listenerMore;

    /**
     * Invoked when the footer's button is tapped.
     */
    public interface OnItemMoreClickListener {
        void OnItemMoreClickListener(View view);
    }

    //设置点击事件的方法
    public void setOnItemMoreClickListener(OnItemMoreClickListener listenerMore) {
        this.listenerMore = listenerMore;
    }


    /**
     * Counts data rows only; the header and footer are excluded.
     */
    public int getContentItemCount() {
        return mDataset.size();
    }

    //判断当前布局是否为HeaderView
    public boolean isHeaderView(int position) {
        // With one header, only position 0 is the header.
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    //判断当前布局是否为BottomView
    public boolean isBottomView(int position) {
        // With 3 beans the header is at 0 and content at 1 to 3, so the footer starts at 1 + 3 =
        // 4.
        return mBottomCount != 0 && position >= (mHeaderCount + getContentItemCount());
    }

    // 根据位置返回item类型
    @Override
    public int getItemViewType(int position) {
        // Repeats the isHeaderView and isBottomView rules inline, with the header checked first;
        // with an empty dataset, position 0 is the header and position 1 the footer.
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type maps to its own layout; the parent is passed for layout params without
        // attaching.
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.header, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.newitem, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.footer, parent, false));
        }
        // Reached only for a type code that getItemViewType does not produce.
        return null;
    }

    //返回头部局布局
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {


        /**
         * Keeps no child references because binding leaves the header untouched.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    //内容布局，持有引用
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        private TextView content;
        private TextView see;
        private TextView comment;
        private ImageView imageView;
        private RelativeLayout rel;

        /**
         * Child views are looked up once per holder, so rebinding a recycled holder needs no
         * further lookups.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.newslay);
            see = (TextView) itemView.findViewById(R.id.seenum);
            comment = (TextView) itemView.findViewById(R.id.commnum);
            imageView = (ImageView) itemView.findViewById(R.id.newImage);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
        }
    }

    //底部局，持有引用
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        private Button buttonmore;

        /**
         * Caches the footer's button so binding can attach the "more" click handler.
         */
        public BottomViewHolder(View itemView) {
            super(itemView);
            buttonmore = (Button) itemView.findViewById(R.id.buttonmore);
        }
    }


    /**
     * Dispatches on the holder's class rather than the view type; the header branch is empty
     * because the header shows static content.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof ContentViewHolder) {
            // Adapter position 1 maps to dataset index 0, because the header takes position 0.
            HomeFineNewsBean newsBean = mDataset.get(position - mHeaderCount);
            RequestOptions options = new RequestOptions().fallback(R.drawable.ic_person);
            // The image address is a fixed prefix plus the bean's topicface; Glide loads it into
            // the row's image view and replaces what a recycled holder last showed.
            RequestBuilder<Drawable> builder = Glide.with(mContext)
                    .load("https://files.example/files/" + newsBean.topicface)
                    .apply(options);
            builder.into(((ContentViewHolder) holder).imageView);
            ((ContentViewHolder) holder).content.setText(newsBean.title);
            ((ContentViewHolder) holder).see.setText(newsBean.seecount);
            ((ContentViewHolder) holder).comment.setText(newsBean.replycount);
            // The row container gets a click handler only if a listener exists at bind time; the
            // handler reports position minus the header count.
            if (listener != null) {
                ((ContentViewHolder) holder).rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //通过接口回调，把点击事件传递给RecyclerView的Item
                        listener.onItemClickListener(v, position - mHeaderCount);
                    }
                });
            }
        } else if (holder instanceof BottomViewHolder) {
            ((BottomViewHolder) holder).buttonmore.setOnClickListener(new View.OnClickListener() {
                // Forwards the footer button tap to the registered more-listener.
                @Override
                public void onClick(View v) {
                    listenerMore.OnItemMoreClickListener(v);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Header plus data plus footer: 3 beans give 5 rows, and an empty list still gives 2.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }
}
