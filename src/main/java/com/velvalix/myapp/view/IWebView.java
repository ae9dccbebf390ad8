package com.velvalix.myapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that tells its ITouch, on every touch, whether one finger or several are down, so
 * that a scrolling parent can leave pinch gestures to the page.
 */
public class IWebView extends WebView {

    private ITouch iTouch;

    public IWebView(Context context) {
        super(context);
    }

    public IWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setITouch(ITouch iTouch) {
        this.iTouch = iTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (iTouch != null) {
            if (event.getPointerCount() == 1) {
                iTouch.onTouchPointerSingle();
            } else {
                iTouch.onTouchPointerMult();
            }
        }
        return super.onTouchEvent(event);
    }

    public interface ITouch {
        void onTouchPointerSingle();

        void onTouchPointerMult();
    }
}
