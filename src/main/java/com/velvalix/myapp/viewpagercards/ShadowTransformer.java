package com.velvalix.myapp.viewpagercards;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Enlarges the centred card of a card pager while scaling is enabled.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private boolean mScalingEnabled;

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
        // 1.1 at the centre, falling to 1 one page away.
        float scale = mScalingEnabled ? 1 + 0.1f * (1 - Math.min(1, Math.abs(position))) : 1;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
