/*
 * Runs a password-recovery screen. The back area closes it. The find button, when the e-mail field
 * is not empty, posts that address to the send-check-email endpoint and, on success, toasts a
 * prompt to look for the verification code in the mailbox.
 */
package com.velvalix.myapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.RegisterBean;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;

public class PasswordReceiverActivity extends BaseActivity {

    private CheckBox etCheckbook;
    private TextView toregitser;//免费注册
    private EditText etName;
    private EditText etPassword;
    private Button loginButton;
    private Button findButton;
    private SharedPreferences sharedPreferences;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int getLayout() {
        return R.layout.passwordreceiver;
    }

    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView() {
        RelativeLayout onback = findViewById(R.id.onback);
        onback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
            etName =  findViewById(R.id.et_phone);
        findButton =  findViewById(R.id.findButton);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. goEmail reads the field again, so it sends
                // whatever the field holds at that moment.
                if("".equals(etName.getText().toString())){
                    Toast.makeText(PasswordReceiverActivity.this, "请输入邮箱",
                            Toast.LENGTH_LONG).show();
                }else
                goEmail();




            }
        });

    }
    private void goEmail(){
        // Only success is overridden, and it shows a toast without leaving the screen; failures
        // take BeanCallback's default handling.
        RequestPost.init().url("https://edu.example/api/Mine/sendCheckEmail.json")
                .param("email", etName.getText().toString())
                .callBack(new BeanCallback<RegisterBean>(context,true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {
                        PasswordReceiverActivity.this.showToast(getApplicationContext(),"请去邮箱查证验证码");
                    }
                });
    }
    @Override
    public void initData() {

    }
}
