package com.velvalix.myapp.view.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * A full-page picture of ViewPagerActivity, shown whole and centred.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
