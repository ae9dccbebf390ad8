/*
 * A full-width dialog anchored at the bottom with a text field and a send button. On send it trims
 * the text, shows a toast and stays open if the result is empty, and otherwise hands the text to
 * the callback and closes. Set the callback before the user taps send; without one the text is
 * dropped, though the dialog still closes.
 */
package com.velvalix.myapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvalix.myapp.R;
import com.velvalix.myapp.listener.SureTextCallBack;

/**
 * 评论输入框：输入内容后点发送，经 SureTextCallBack 交回文字并关闭；空内容不提交
 */
public class CustomDialog extends Dialog {
    /**
     * Optional; it is checked for null when send is tapped.
     */
    private SureTextCallBack callBack;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCallBack(SureTextCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        Window window = getWindow();
        // getWindow can return null, in which case the position and size stay at their defaults.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, with the height wrapping the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        EditText etContent = findViewById(R.id.etDialogContent);
        Button btnSend = findViewById(R.id.btnDialogSend);
        btnSend.setOnClickListener(v -> {
            // Trimming makes whitespace-only input count as empty, so "  " becomes "" and is
            // rejected.
            String content = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (callBack != null) {
                callBack.text(content);
            }
            // Called after the callback, so the callback runs while the dialog is still showing.
            dismiss();
        });
    }
}
