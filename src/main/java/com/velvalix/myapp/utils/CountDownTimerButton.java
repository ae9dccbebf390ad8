/*
 * A button that, on startCountDown, saves its current text, disables itself and shows the seconds
 * left on each one-second tick for 60 seconds, then restores the text and re-enables. A call made
 * while a countdown runs is ignored, and detaching from the window cancels the timer.
 */
package com.velvalix.myapp.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：startCountDown() 后 60 秒内不可点，显示剩余秒数，结束后恢复原文字
 */
public class CountDownTimerButton extends Button {
    private static final long TOTAL = 60 * 1000;
    private CharSequence normalText;
    private CountDownTimer timer;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        // A non-null timer means a countdown is running; starting another would overwrite
        // normalText with the countdown text.
        if (timer != null) return;
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 59,999 ms left shows 59.
                setText((millisUntilFinished / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                // Clearing the timer lets the next startCountDown begin a new countdown.
                timer = null;
                setText(normalText);
                setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
