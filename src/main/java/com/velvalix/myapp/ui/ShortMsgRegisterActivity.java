/*
 * Phone sign-in screen for two flows: plain phone login, and binding a phone to a third-party
 * account. A serializable "map" extra chooses the flow. When the extra is present, its entries
 * plus the phone and both codes go to the bind endpoint, and its appType is added to the SMS
 * request. When it is absent, only the phone and SMS code go to the phone-login endpoint. Both the
 * send-SMS and submit buttons first check the phone with isChinaPhoneLegal and the picture code
 * against code, which initData and taps on the picture set. On a successful login, the returned
 * LoginBean is stored in User and MainActivity opens.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;
import com.velvalix.myapp.utils.CodeUtils;
import com.velvalix.myapp.utils.CountDownTimerButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*第三方绑定手机登录的界面*/
public class ShortMsgRegisterActivity extends BaseActivity {
    private Button regist;

    private ImageView imazge;

    private CodeUtils codeUtils;
    private Bitmap bitmap;
    /**
     * Answer for the picture now shown; both buttons compare it ignoring case, unlike the exact
     * match on the register screen.
     */
    private String code;
    private EditText et_phone;
    private EditText et_cred;
    private EditText et_msg;
    private CountDownTimerButton tv_sendPhoneMsg;

    /**
     * Replaced in initView by the "map" extra, so this empty map lasts only until then; after
     * that, null means no third-party data was passed.
     */
    HashMap<String, String> map = new HashMap<>();

    @Override
    public int getLayout() {
        return R.layout.activity_short_msg_register;
    }


    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {

        // Unchecked cast that expects a HashMap of strings; a missing extra gives null, which
        // switches both buttons to the plain phone-login requests.
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");

        ImageView onback = (ImageView) findViewById(R.id.onback);
        onback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        regist = (Button) findViewById(R.id.smr_regist);

        imazge = (ImageView) findViewById(R.id.shmsg_image);

        et_phone = (EditText) findViewById(R.id.shmsg_et_phone);

        et_cred = (EditText) findViewById(R.id.shmsg_et_cred);

        et_msg = (EditText) findViewById(R.id.short_msg);

        tv_sendPhoneMsg = (CountDownTimerButton) findViewById(R.id.send_phone_msg);

        imazge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // code is read after createBitmap, as in initData, so the stored answer matches
                // the picture now on screen.
                bitmap = codeUtils.createBitmap();
                code = codeUtils.getCode();
                imazge.setImageBitmap(bitmap);

            }
        });

        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order, each failure showing one toast and stopping: empty
                // phone, bad phone format, empty picture code, wrong picture code, then empty SMS
                // code.
                if ("".equals(et_phone.getText().toString())) {
                    Toast.makeText(ShortMsgRegisterActivity.this, "请输入电话号码", Toast.LENGTH_LONG).show();
                } else {
                    if (isChinaPhoneLegal(et_phone.getText().toString())) {
                        if ("".equals(et_cred.getText().toString())) {
                            Toast.makeText(ShortMsgRegisterActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                        } else {

                            // Case is ignored here, so the picture code can be typed in either
                            // case.
                            if (code.equalsIgnoreCase(et_cred.getText().toString())) {//图形验证码比较正常

                                if ("".equals(et_msg.getText().toString())) {
                                    ToastUtil.showToast("短信验证码不能为空");
                                } else {

                                        if (map!=null){

                                            // Writes into the map taken from the intent, so the
                                            // bind request carries the third-party entries plus
                                            // phone, picture code and SMS code; a second tap
                                            // overwrites the same three keys.
                                            map.put("phone",et_phone.getText().toString());
                                            map.put("code",et_cred.getText().toString());
                                            map.put("phoneCode",et_msg.getText().toString());
                                            requestLoginPhone2(map);

                                        }else {
                                            // Without third-party data, only the phone number and
                                            // SMS code are posted; the picture code is checked on
                                            // the device and not sent.
                                            requestLoginPhone(et_phone.getText().toString(), et_msg.getText().toString());

                                        }



                                }

                            } else {
                                ToastUtil.showToast("请输入正确的验证码");
                            }

                        }
                    } else {

                        ToastUtil.showToast("请输入正确的手机号码");

                    }
                }

            }
        });
        /*调用短信验证码*/
        tv_sendPhoneMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(et_phone.getText().toString())) {
                    Toast.makeText(ShortMsgRegisterActivity.this, "请输入电话号码", Toast.LENGTH_LONG).show();
                } else {
                    if (isChinaPhoneLegal(et_phone.getText().toString())) {
                        if ("".equals(et_cred.getText().toString())) {
                            Toast.makeText(ShortMsgRegisterActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                        } else {

                            if (code.equalsIgnoreCase(et_cred.getText().toString())) {//图形验证码比较正常

                                //开始倒数

                                tv_sendPhoneMsg.startCountDown();

                                // The countdown has already started before either request below is
                                // sent, and nothing in the failure handlers stops it.
                                if (map!=null){
                                    // appType comes from the intent map; if that key is absent,
                                    // get returns null and null is passed on as the value.
                                    requestSendPhoneMsg2(et_phone.getText().toString(), et_cred.getText().toString(),map.get("appType"));

                                }else {
                                    requestSendPhoneMsg(et_phone.getText().toString(), et_cred.getText().toString());

                                }



                            } else {
                                ToastUtil.showToast("请输入正确的验证码");
                            }








                        }
                    } else {

                        ToastUtil.showToast("请输入正确的手机号码");

                    }
                }

            }
        });

    }

    @Override
    public void initData() {

        codeUtils = CodeUtils.getInstance();
        bitmap = codeUtils.createBitmap();
        code = codeUtils.getCode();
        imazge.setImageBitmap(bitmap);

    }

    /*手机号验证码登录*/
    private void requestLoginPhone(String loginPhone, String smsCode) {

        RequestPost.init().url("https://edu.example/api/ThirdBind/loginByPhone.json")
                .param("phoneNumber", loginPhone)
                .param("phonecode", smsCode)
                .callBack(new BeanCallback<LoginBean>(context, true) {
                    @Override
                    public void success(@NonNull LoginBean bean) {

                        ToastUtil.showToast("登录成功");
                        // The returned bean is stored in the User holder before MainActivity
                        // starts, and finish removes this screen so back does not return to it.
                        User.init().setBean(bean);
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // Only defers to BeanCallback's own failure handling; the screen stays
                        // open for another try.
                        super.failed(bean);

                    }
                });

    }

    //绑定账号的方式
    private void requestLoginPhone2(Map map) {

        // Only the key names are logged, not the values.
        Log.e("requestMap----->>>", map.keySet().toString());

        // allParam posts every entry of the map, including the keys that came from the intent.
        RequestPost.init().url("https://edu.example/api/ThirdBind/bindPhone.json")
                .allParam(map)

                .callBack(new BeanCallback<LoginBean>(context, true) {
                    @Override
                    public void success(@NonNull LoginBean bean) {

                        ToastUtil.showToast("登录成功");
                        Log.e("loginBean----->>>", bean.toString());
                        User.init().setBean(bean);
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        super.failed(bean);

                    }
                });



    }






    /**
     * Requires exactly 11 digits: a three-digit prefix from the listed set, then eight digits. For
     * example, "13812345678" passes through 13[0-9], and "15412345678" fails because 15[0-35-9]
     * skips 4. "1381234567" fails because it has only seven digits after the prefix. The pattern
     * is compiled on every call.
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * 手机号码请求短信验证码
     */
    private void requestSendPhoneMsg(String phoneNumber, String code) {
        // Posts the phone and picture code; the reply is taken as a plain string and only triggers
        // a success toast.
        RequestPost.init().url("https://edu.example/api/ThirdBind/sendPhoneMsg.json")
                .param("phone", phoneNumber)
                .param("code", code)
                .callBack(new StrCallback(this, true) {
                    @Override//这里没有实体bean
                    public void success(String response) {
                        ToastUtil.showToast("获取短信验证码成功");


                    }
                    @Override
                    public void failed(BaseBean bean) {
                        super.failed(bean);

                    }
                });
    }


    private void requestSendPhoneMsg2(String phoneNumber, String code,String appType) {
        // Same request as requestSendPhoneMsg with appType added, used when third-party data is
        // present.
        RequestPost.init().url("https://edu.example/api/ThirdBind/sendPhoneMsg.json")
                .param("phone", phoneNumber)
                .param("code", code)
                //提交参数里多了一个appType
                .param("appType",appType)

                .callBack(new StrCallback(this, true) {
                    @Override//这里没有实体bean
                    public void success(String response) {
                        ToastUtil.showToast("获取短信验证码成功");

                        response.toString();

                    }

                    @Override
                    public void failed(BaseBean bean) {
                        super.failed(bean);

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
