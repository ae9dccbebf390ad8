/*
 * Registration screen where the user enters a phone number, a password twice, and the text shown
 * in a drawn picture code. initData takes the shared CodeUtils instance, draws the first picture
 * and keeps its answer in code. Each tap on the picture draws a new one and replaces code. The
 * register button calls registerUser only when the picture code, the three other fields, the
 * password match and the code comparison all pass, and a successful reply opens the login screen.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtemex.utils.AppUtil;
import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.RegisterBean;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.utils.CodeUtils;

//手机号码 验证码  密码 确认密码 注册 登录
public class RegisterActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_pass;
    private EditText et_confirm;
    private EditText et_cred;
    private Button regist;

    private ImageView  imazge;

    private CodeUtils codeUtils;
    private Bitmap bitmap;
    /**
     * Answer for the picture now on screen; compared case-sensitively with et_cred, so it must be
     * set by initData before the first register tap.
     */
    private String code;

    @Override
    public int getLayout() {
        return R.layout.loginpage;
    }


    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {

        ImageView  onback = (ImageView) findViewById(R.id.onback);
        onback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_phone = (EditText)findViewById(R.id.et_phone);

        et_pass  = (EditText)findViewById(R.id.et_pass);

        et_confirm = (EditText)findViewById(R.id.et_confirm);

        et_cred = (EditText)findViewById(R.id.et_cred);

        regist = (Button)findViewById(R.id.regist);

        imazge = (ImageView)findViewById(R.id.image);

        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each failed check shows one toast and stops, in this order: empty picture code,
                // any empty field, passwords differ, wrong picture code.
                if ("".equals(et_cred.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                }else {
                    if (!"".equals(et_phone.getText().toString()) && !"".equals(et_pass.getText().toString()) && !"".equals(et_confirm.getText().toString())){

                        if (!et_pass.getText().toString().equals(et_confirm.getText().toString())){

                            Toast.makeText(RegisterActivity.this, "再次确认您的密码是否一致", Toast.LENGTH_LONG).show();

                        }else {
                             //code 验证码 et_cred 用户输入的验证码

                            if (code.equals(et_cred.getText().toString())){

                                registerUser();

                            }else {

                                Toast.makeText(RegisterActivity.this, "请输入正确验证码", Toast.LENGTH_LONG).show();

                            }




                        }

                    }else {

                        Toast.makeText(RegisterActivity.this, "请输入完整信息", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });



        imazge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // code is read after createBitmap, as in initData, so the stored answer belongs to
                // the picture just shown.
                bitmap = codeUtils.createBitmap();
                code = codeUtils.getCode();
                imazge.setImageBitmap(bitmap);

            }
        });

    }

    private void registerUser() {


        // The phone field's text is sent under the email key, and the password goes through
        // AppUtil.MD5 rather than being sent as typed.
        RequestPost.init().url("https://edu.example/Register/registerSaveRemoveCode.json")
                .param("email",et_phone.getText().toString())
                .param("password", AppUtil.MD5(et_pass.getText().toString()))
                .callBack(new BeanCallback<RegisterBean>(this.context,true) {
                    @Override
                    public void success(@NonNull RegisterBean bean) {

                        showToast(getApplicationContext(),"注册成功");
                        // Only success is handled here: after the toast the user is moved to
                        // LoginActivity to sign in with the new account.
                        nextPage(LoginActivity.class);

                    }
                });


    }


    @Override
    public void initData() {


        // Uses imazge, which initView binds, so initView must have run before this method.
        codeUtils = CodeUtils.getInstance();
        bitmap = codeUtils.createBitmap();
        code = codeUtils.getCode();
        imazge.setImageBitmap(bitmap);


    }
}
