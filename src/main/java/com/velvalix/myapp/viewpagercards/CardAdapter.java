package com.velvalix.myapp.viewpagercards;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    // 最大缩放值, 即使用 CardView设置中的 CardElevation值
    float getBaseElevation();

    // 可以为CardView设置一些自定义 背景，颜色，大小比例等
    CardView getCardViewAt(int position);

    //Fragment的数量
    int getCount();
}
