/*
 * Pages a ViewPager through discussion beans, inflating one card per page and removing it when the
 * pager drops it. Each page's view is also the key object returned from instantiateItem, which is
 * why isViewFromObject compares by identity. bind fills in the avatar, name, last time, title and
 * participant count, picks one of five backgrounds from the page index, and opens the article
 * screen for the bean on tap.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.HomeFineTalkBean;
import com.velvalix.myapp.bean.TalkListBean;
import com.velvalix.myapp.utils.ActivityToActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeTalkAdapter extends PagerAdapter {
    private List<HomeFineTalkBean> list;
    private Context context;

    public HomeTalkAdapter(List<HomeFineTalkBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so it takes the container's layout params, then added
        // explicitly once on the next line.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter, container, false);
        container.addView(view);
        // Binds after adding, using the bean at the same index the pager asked for.
        bind(list.get(position), view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }

    //将集合中的数据与控件绑定
    private void bind(final HomeFineTalkBean item, View view, int position) {
        LinearLayout bg=view.findViewById(R.id.ll_item_bg);
        CircleImageView icon=view.findViewById(R.id.imageview);
        TextView name=view.findViewById(R.id.classtext);
        TextView content=view.findViewById(R.id.timelast);
        TextView joinnum = view.findViewById(R.id.joinnum);
        TextView classcontent =  view.findViewById(R.id.classcontent);
        //头像显示
        Glide.with(context).load(item.face).into(icon);
        //课程名称
        name.setText(item.name);
        //最近参与时间
        content.setText(item.lasttime);
        //课程描述
        classcontent.setText(item.title);
        //参与人数
        joinnum.setText(item.replycount+"人参加了讨论");
        // Backgrounds repeat every five pages: page 7 gives 7 % 5 = 2, the third background.
        switch (position%5){
            case 0:
                bg.setBackgroundResource(R.mipmap.discuss_backgroud_1);
                break;
            case 1:
                bg.setBackgroundResource(R.mipmap.discuss_backgroud_2);
                break;
            case 2:
                bg.setBackgroundResource(R.mipmap.discuss_backgroud_3);
                break;
            case 3:
                bg.setBackgroundResource(R.mipmap.discuss_backgroud_4);
                break;
            case 4:
                bg.setBackgroundResource(R.mipmap.discuss_backgroud_5);
                break;
        }

        // The whole card is the tap target, and it captures this page's bean.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to BaseActivity, so the adapter must be built with such an
                // activity; the bean is wrapped into a TalkListBean through setData before
                // navigating.
                ActivityToActivity.goArticleActivity((BaseActivity) context,new TalkListBean().setData(item));
            }
        });
    }
}
