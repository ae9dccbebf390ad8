/*
 * Supplies grid cells for a list of class beans, each showing a cover image, a title, a view count
 * and a free or paid label. The cell width is worked out once in the constructor from the display
 * width, and each image's height is derived from it. setDatas swaps the backing list and asks the
 * attached view to redraw.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtemex.utils.UIUtil;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.HomeFineClassBean;
import com.velvalix.myapp.view.ViewHodler;

import java.util.List;

public class HomeFineClassAdapter extends BaseAdapter {

    private List<HomeFineClassBean> homeVideoList;

    private LayoutInflater layoutInflater;

    private int width;

    private Context mContext;

    public HomeFineClassAdapter(Context mContext,List<HomeFineClassBean> homeVideoList) {
        this.mContext = mContext;
        this.homeVideoList = homeVideoList;
        layoutInflater = LayoutInflater.from(mContext);
        // Width of one of two columns: display width minus a 45 dp margin, halved; if dip2px gives
        // 135 px, a 1080 px display yields (1080 - 135) / 2 = 472.
        width = (UIUtil.getDisplayWidth(mContext) - UIUtil.dip2px(mContext, 45)) / 2;
    }


    public void setDatas(List<HomeFineClassBean> list) {
        // Replaces the list reference, which may be null; notifyDataSetChanged makes the grid
        // query getCount again.
        homeVideoList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return homeVideoList == null ? 0 : homeVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; otherwise reads straight from the list.
        return  homeVideoList == null ? null : homeVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final HomeFineClassBean bean = homeVideoList.get(position);

        convertView = layoutInflater.inflate(R.layout.gridview_item, null);

        final ImageView ivItemBg = ViewHodler.get(convertView, R.id.iv_item_bg);
        TextView classTitle = ViewHodler.get(convertView,R.id.classtitle);
        TextView classText = ViewHodler.get(convertView,R.id.classtext);
        TextView title = ViewHodler.get(convertView,R.id.title);
        TextView text = ViewHodler.get(convertView,R.id.text);
        TextView rechange = ViewHodler.get(convertView,R.id.rechange);



       Glide.with(mContext).load(bean.img).into(ivItemBg);
        classText.setText(bean.title);
        // The view count is followed by a fixed "people watching" label.
        text.setText(bean.view+" 人观看");

        // Height = width × 101 / 165, which keeps a 165:101 cover shape; a width of 472 gives
        // about 288.9.
        UIUtil.setLayoutWH(ivItemBg, 0, width * 101.f / 165.f);
        // free 0 shows the free label and 1 the paid label; any other value leaves the text from
        // the layout.
        switch (bean.free){
            case 0:
                rechange.setText("免费");
                break;
            case 1:
                rechange.setText("收费");
                break;
        }

        return convertView;
    }

}
