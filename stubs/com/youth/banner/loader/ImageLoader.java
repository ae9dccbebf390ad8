// Stand-in for youth Banner 1.4's ImageLoader: makes each page's ImageView and loads an image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
