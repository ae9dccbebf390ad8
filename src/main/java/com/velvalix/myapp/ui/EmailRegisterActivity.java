/*
 * Links an email address to an account: the user requests an email code, then submits the email,
 * password and code, or skips that step. State travels in one HashMap taken from the launching
 * Intent. The send-code request may add a "token" entry, and the bind and skip requests post the
 * whole map as their parameters. When either posting path gets a success flag of "true", it stores
 * the returned login data in User, passes an empty password to User.savePwd, opens MainActivity
 * and closes this screen; otherwise it shows the server message as a toast.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtemex.utils.AppUtil;
import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.obtemex.utils.net.callback.IHttpCallBack;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.base.BaseCodeBean;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;
import com.velvalix.myapp.utils.CodeUtils;
import com.velvalix.myapp.utils.CountDownTimerButton;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EmailRegisterActivity extends BaseActivity {
    /**
     * Its countdown starts before the send-code request goes out, so it runs even when that
     * request fails.
     */
    private CountDownTimerButton tv_sendEmailMsg;
    private EditText et_email,et_pass,et_msg;
    private Button btn_bind;
    private Bitmap bitmap;
    private String code;
    private CodeUtils codeUtils;
    private TextView tv_skipLogin;
    /**
     * This instance is replaced in initView by the Intent's "map" extra; the entries found there,
     * such as "appType", are what the bind and skip requests send.
     */
    HashMap<String,String> map = new HashMap<>();

    @Override
    public int getLayout() {
        return R.layout.activity_email_register;
    }

    @Override
    protected void getParams(Intent data) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {

        // Later steps add entries to this same instance, so the token, email, hashed password and
        // code all end up in one map.
        map = (HashMap) getIntent().getSerializableExtra("map");
        ((ImageView) findViewById(R.id.onback)).setOnClickListener(v -> finish());
        btn_bind = (Button) findViewById(R.id.binging_btn);
        et_email = (EditText)findViewById(R.id.et_email);
        et_pass = (EditText)findViewById(R.id.et_pass);
        et_msg = (EditText)findViewById(R.id.email_msg);
        tv_sendEmailMsg = (CountDownTimerButton) findViewById(R.id.send_email_msg);
        tv_skipLogin = (TextView) findViewById(R.id.email_skip_login);
        tv_sendEmailMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order: email non-empty, password non-empty, then the
                // password pattern. Only the email's emptiness is checked, not its form.
                if ("".equals(et_email.getText().toString())){
                    ToastUtil.showToast("请输入邮箱");
                }else if ("".equals(et_pass.getText().toString())){
                    ToastUtil.showToast("请输入密码");
                }else if (isChinaPassword(et_pass.getText().toString())){
                    tv_sendEmailMsg.startCountDown();
                    // An "appType" of "4" sends appType with the email and hashed password and
                    // keeps no reply; any other value keeps the reply as "token".
                    if (map.get("appType").equals("4")){
                        requestSkipLoginbyEmail(map.get("appType"),
                                et_email.getText().toString(),
                                et_pass.getText().toString());
                    }else {
                        requestLoginbyEmail(et_email.getText().toString(),
                                et_pass.getText().toString());
                    }
                }else {
                    ToastUtil.showToast("请输入正确的密码");
                }
            }
        });
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the same checks as the send button, plus a non-empty code. The email,
                // hashed password and code are written into the shared map, so the post also
                // carries the Intent fields and any stored token.
                if ("".equals(et_email.getText().toString())){
                    ToastUtil.showToast("请输入邮箱");
                }else if ("".equals(et_pass.getText().toString()))
                {
                    ToastUtil.showToast("请输入密码");
                }else if (isChinaPassword(et_pass.getText().toString())){
                    if (!"".equals(et_msg.getText().toString())){
                        map.put("email",et_email.getText().toString());
                        map.put("pwd", AppUtil.MD5(et_pass.getText().toString()));
                        map.put("emailCode",et_msg.getText().toString());
                        requestSendEmailMsg(map);
                    }else {
                        ToastUtil.showToast("邮箱验证码不能为空");
                    }
                }else {
                    ToastUtil.showToast("请输入正确的密码");
                }
            }
        });
        //第三方登陆跳过验证
        tv_skipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the map as received plus any token, with no email, password or code.
                requestBindStepOut(map);
            }
        });
    }

    //第三方登陆跳过邮箱验证
    private void requestBindStepOut(HashMap<String,String> map) {
        // Uses the same success handling as requestSendEmailMsg, except that no toast is shown on
        // success.
        RequestPost.init().url("https://api.example/api/ThirdBind/bindStepOut.json").allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                // success is compared with the string "true"; any other value, including null,
                // falls through to showing the message.
                if ("true".equals(bean.success)){
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    User.init().savePwd("", false);
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                } else {
                    ToastUtil.showToast(bean.message);
                }
            }

            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);
            }
        });
    }


    public static boolean isChinaEmailLegal(String str)
            throws PatternSyntaxException {
        String regex = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern
                .compile("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证英文密码
     */
    public static boolean isChinaPassword(String str)
            throws PatternSyntaxException {
        // For example, "abc123" passes, "abc12" is too short at five characters, and "abc_123"
        // fails on the underscore. The check runs on the plain text, before hashing.
        String regex = "^[a-zA-Z0-9]{6,16}$";//只能包括数字"0-9"和字母"a-zA-Z"，长度6到16位

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }
//邮箱登陆
    private void requestLoginbyEmail(String email,String pwd) {
        // Sends only the email and hashed password. Unless appType is "4", the reply body s is
        // stored as "token", and a later bind post includes it.
        RequestPost.init().url("https://api.example/api/ThirdBind/sendEmail.json").param("email",email).param("pwd",AppUtil.MD5(pwd))
                .callBack(new StrCallback(this, true){
                    @Override
                    public void success(String s) {
                        ToastUtil.showToast("获取邮箱验证码成功");
                        if (map.get("appType").equals("4")){
                            map.toString();
                        }else {
                            map.put("token",s.toString());
                        }
                    }

                    @Override
                    public void failed(BaseBean error) {
                        // Leaves the error display to StrCallback.
                        super.failed(error);
                    }
                });
    }
//第三方跳过邮箱验证登陆
    private void requestSkipLoginbyEmail(String appType,String email,String pwd) {
        // Hits the same endpoint as requestLoginbyEmail but adds appType; the reply is not kept,
        // so a later bind for this type carries no token from here.
        RequestPost.init().url("https://api.example/api/ThirdBind/sendEmail.json").param("appType",appType).param("email",email).param("pwd",AppUtil.MD5(pwd))
                .callBack(new StrCallback(this, true){
                    @Override
                    public void success(String s) {
                        ToastUtil.showToast("获取邮箱验证码成功");
                        s.toString();
                        map.toString();
                    }
                    @Override
                    public void failed(BaseBean error) {
                        super.failed(error);
                    }
                });
    }

    private void requestSendEmailMsg(HashMap<String,String> map) {
        // Posts the full shared map; on success the server message is toasted before the login
        // data is parsed and MainActivity is opened.
        RequestPost.init().url("https://api.example/api/ThirdBind/bindEmail.json").allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                if ("true".equals(bean.success)){
                    ToastUtil.showToast(bean.message);
                    // If parsing bean.obj throws, the exception leaves onSuccess, which is
                    // declared to throw, and the User update and navigation are skipped.
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    User.init().savePwd("", false);
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                }else {
                    ToastUtil.showToast(bean.message);
                }
            }
            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);
            }
        });
    }

    @Override
    public void initData() {

    }

}
