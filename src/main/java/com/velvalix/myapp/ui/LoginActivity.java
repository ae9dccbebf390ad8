/*
 * Runs the login screen. Account login posts the email and an MD5 hash of the password.
 * Third-party login arrives as EventBus messages, and each message's parameter map is posted to a
 * server endpoint. Every successful path stores the returned LoginBean in the User singleton,
 * saves the password setting, opens MainActivity and finishes this screen. When a third-party
 * account is not yet bound, a dialog sends the same map to e-mail or SMS registration, or to a
 * skip-binding request. The screen also starts a download service and toasts download IDs from a
 * local broadcast; the receiver is registered in initView, EventBus in initData, and onDestroy
 * releases both.
 */
package com.velvalix.myapp.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMShareAPI;
import com.obtemex.utils.AppUtil;
import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.UIUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.obtemex.utils.net.callback.IHttpCallBack;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.base.BaseCodeBean;
import com.velvalix.myapp.bean.EventMsg;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;
import com.velvalix.myapp.service.DownloadService;
import com.velvalix.myapp.utils.ShowDialog;
import com.velvalix.myapp.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
    private CheckBox etCheckbook;
    private TextView toregitser;//免费注册
    private EditText etName;
    private EditText etPassword;
    private Button loginButton;
    private Button loginButton2;
    private TextView mshortmsgRegitser;
    private SharedPreferences sharedPreferences;
    private TextView remberPassword;
    /**
     * Kept as a field so that onDestroy unregisters the same instance that regist() handed to
     * LocalBroadcastManager.
     */
    MyReceiver receiver=new MyReceiver();
    /**
     * Fixed video address that the second button passes to DownloadService under the VIDEO_URL
     * extra.
     */
    private String url="http://media.example:65520/QAOA/QAOA_0_CourseDescription.mp4";

    @Override
    protected void getParams(Intent intent) {
        // The launch intent is not read here; only the status-bar setting is applied.
        setSteepStatusBar(true);
    }

    @Override
    public void initParms(Bundle parms) {

    }



    @Override
    public int getLayout() {
        return R.layout.loginxml;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView() {
        // The receiver is registered before any view is looked up. getAllFiles is called here only
        // for its log output of each matching video under the video folder.
        regist();
        getAllFiles("mp4");
        etName = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_pass);
        etCheckbook = findViewById(R.id.etCheckbook);
        loginButton = findViewById(R.id.loginButton);
        loginButton2 = findViewById(R.id.loginButton2);
        toregitser = findViewById(R.id.toregitser);
        mshortmsgRegitser = findViewById(R.id.shortmsg_regitser);
        remberPassword=findViewById(R.id.remberPassword);
        // The second button starts DownloadService with the fixed video URL, independent of the
        // login fields.
        loginButton2.setOnClickListener((View v)->{
            Intent intent = new Intent(LoginActivity.this, DownloadService.class);
            intent.putExtra("VIDEO_URL", url);
            startService(intent);
        });
        loginButton.setOnClickListener((View v)->{
                String name=etName.getText().toString();
               String pwd= etPassword.getText().toString();
                // Only empty fields are rejected, so a name made of spaces still reaches the
                // server. The fields are read again for the login call and hold the same text.
                if("".equals(name)||"".equals(pwd)) {
                    Toast.makeText(this, "账号或密码有错误", Toast.LENGTH_LONG).show();
                }else {
                login(etName.getText().toString(), etPassword.getText().toString());
            }

        });

        toregitser.setOnClickListener((View v)->{
            startActivity(RegisterActivity.class);});
        mshortmsgRegitser.setOnClickListener((View v)-> startActivity(ShortMsgRegisterActivity.class));

        remberPassword.setOnClickListener((View v)->startActivity(PasswordReceiverActivity.class));

        findViewById(R.id.ivWechatLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWechat(LoginActivity.this);
            }
        });
        findViewById(R.id.ivQQLogin).setOnClickListener((View v)->Utils.goToQQ(this));
        findViewById(R.id.ivSinaLogin).setOnClickListener((View v)->Utils.goToSinaWeibo(this));
        // The title bar height is the status-bar height plus 50 dp converted to pixels. For
        // example, a 48 px status bar with dip2px giving 100 px for 50 dp yields a 148 px bar.
        UIUtil.setLayoutWH(findViewById(R.id.title_bar),0,UIUtil.getStateBarHeight(this)+UIUtil.dip2px(this,50));
    }



    @Override
    public void initData() {
        // Prefills the form from the User singleton. The e-mail is filled whenever one is stored,
        // and the password only when isNeedPwd is set, which is the flag login() passes to savePwd
        // from the checkbox.
        String email = User.init().getEmail();
        if(!TextUtils.isEmpty(email)) {
            etName.setText(email);
        }
        if(User.init().isNeedPwd()) {
            etCheckbook.setChecked(true);
            etPassword.setText(User.init().getPwd());
        }

        // Registration lets onEventMainThread receive third-party login events, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // clearAccount runs on every resume, including when the user returns here from the
        // registration or password screens.
        User.init().clearAccount();
    }

    private void regist(){
        // MyReceiver hears only broadcasts sent through LocalBroadcastManager in this process with
        // this action. The DEFAULT category does not narrow the match, because an intent with no
        // categories still passes the category test.
        IntentFilter intentFilter=new IntentFilter("com.example.android.threadsample.BROADCAST");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
    }




    void login(String email,String pwd){
        // The server receives the MD5 hash from AppUtil.MD5, not the typed password.
        RequestPost.init().url("https://edu.example/api/doLogin.json")
                .param("email",email)
                .param("password", AppUtil.MD5(pwd))
                .callBack(new BeanCallback<LoginBean>(context,true) {
            @Override
            public void success(@NonNull LoginBean bean) {
                User.init().setBean(bean);

                // Stores the plain password together with the checkbox state; initData reads them
                // back through isNeedPwd and getPwd on a later visit.
                User.init().savePwd(pwd,etCheckbook.isChecked());
                // Sends the push registration ID under the new API key. finish() then removes this
                // screen, so Back from MainActivity does not return to login.
                initJPushId(bean.getApiKey());
                startActivity(new Intent(context,MainActivity.class));
                finish();
            }
            @Override
            public void failed(BaseBean bean) {
                ToastUtil.showToast("用户登录请求失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    //列出视频目录下指定后缀的文件
    public static JSONArray getAllFiles(String format){
        // Fixed folder on primary shared storage; the scan returns null when the folder is missing
        // or cannot be listed.
        String sdCardDir = "/storage/emulated/0/vedios";
        return getAllFiles(new File(sdCardDir), format);
    }

    /**
     * Walks the folder tree depth-first and collects every file whose name ends with format into
     * one flat array of name/path objects, in the order listFiles yields them.
     */
    private static JSONArray getAllFiles(File dirFile, String format){
        if(!dirFile.exists()){
            return null;
        }
        File[] files = dirFile.listFiles();
        if(files==null){
            return null;
        }
        JSONArray array = new JSONArray();
        for (File file:files) {
            if(file.isFile()&&file.getName().endsWith(format)){
                //记录去掉后缀的文件名和文件路径
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                // Drops the last four characters, which for the mp4 suffix removes ".mp4", so
                // "intro.mp4" becomes "intro".
                fileName = file.getName().substring(0,fileName.length()-4);
                Log.i("sdcardDir","fileName:"+fileName);
                Log.i("sdcardDir","filePath:"+filePath);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("name",fileName);
                    obj.put("path",filePath);
                    array.put(obj);
                }catch (Exception e){}
            }else if(file.isDirectory()){
                //如果扫描子文件夹则进行递归
                JSONArray sub = getAllFiles(file, format);
                // Copies each element of the subfolder's array into this one, so the result stays
                // flat instead of holding nested arrays.
                for (int i = 0; i < sub.length(); i++) {
                    array.put(sub.opt(i));
                }
            }
        }
        return array;
    }
    public void getDownlist(){
        // Queries DownloadManager with no filter and logs the local URI of the first row only; the
        // cursor is closed whether or not it had rows.
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = manager.query(query);
        int column_local_uri = 0;
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()){
                column_local_uri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                path =  cursor.getString(column_local_uri);
                Log.i("sdcardDir","fileUri:"+path);
            }
            cursor.close();
        }
    }
    /**
     * Posts the third-party parameter map. Codes 206, 207 and 208 each mean an unbound account for
     * one provider and open the binding dialog with the same map, while any other failure goes to
     * onError, which toasts the server message.
     */
    private void requestLoginBase(HashMap<String,String> map){
        RequestPost.init().url("https://edu.example/api/ThirdBind/loginByThird.json")
                .allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                // success is compared to the string "true", so a missing value counts as failure
                // and the code checks run.
                if("true".equals(bean.success)){
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    // Third-party sessions save an empty password with the remember flag off, so a
                    // later visit will not prefill a password.
                    User.init().savePwd("",false);
                    initJPushId(loginBean.getApiKey());
                    startActivity(new Intent(context,MainActivity.class));
                    finish();
                }else if("206".equals(bean.code)){
                    ToastUtil.showToast("该QQ 尚未绑定账号，请用账号绑定");
                    dialogEmileOrPhone(map);
                }else if("207".equals(bean.code)){
                    ToastUtil.showToast("该微信 尚未绑定账号，请先账号绑定");
                    dialogEmileOrPhone(map);
                }else if("208".equals(bean.code)){
                    ToastUtil.showToast("该微博 尚未绑定账号，请用账号绑定");
                    dialogEmileOrPhone(map);
                }else {
                    onError(bean);
                }
            }
            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);
            }
        });
    }
    /**
     * Follows the same success path as requestLoginBase except that no push ID is sent. Here code
     * 207 only shows a toast and does not open the binding dialog.
     */
    private void requestBindWechat(HashMap<String,String> map){
        RequestPost.init().url("https://edu.example/api/ThirdBind/loginByWeiXin.json")
                .allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                if("true".equals(bean.success)){
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    User.init().savePwd("",false);
                    startActivity(new Intent(context,MainActivity.class));
                    finish();
                }else if("207".equals(bean.code)){
                    ToastUtil.showToast("该微信尚未绑定账号，请用账号登录");
                }else {
                    onError(bean);
                }
            }
            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);
            }
        });
    }
    /**
     * Mirrors requestBindWechat for the weibo endpoint, including the check for code 207.
     */
    private void requestBindWeibo(HashMap<String,String> map){
        RequestPost.init().url("https://edu.example/api/ThirdBind/loginByWeiBo.json")
                .allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                if("true".equals(bean.success)){
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    User.init().savePwd("",false);
                    startActivity(new Intent(context,MainActivity.class));
                    finish();
                }else if("207".equals(bean.code)){
                    ToastUtil.showToast("该微博尚未绑定账号，请用账号登录");
                }else {
                    onError(bean);
                }
            }
            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);
            }
        });
    }
    /**
     * Mirrors requestBindWechat for the QQ endpoint.
     */
    private void requestBindQQ(HashMap<String,String> map){
        RequestPost.init().url("https://edu.example/api/ThirdBind/loginByQQ.json")
                .allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                if("true".equals(bean.success)){
                    LoginBean loginBean = JsonUtil.toBean(bean.obj, LoginBean.class);
                    User.init().setBean(loginBean);
                    User.init().savePwd("",false);
                    startActivity(new Intent(context,MainActivity.class));
                    finish();
                }else if("207".equals(bean.code)){
                    ToastUtil.showToast("该QQ尚未绑定账号，请用账号登录");
                }else {
                    onError(bean);
                }
            }
            @Override
            public void onError(BaseBean bean) {
                ToastUtil.showToast(bean.message);

            }
        });
    }
    /**
     * Exchanges the authorization code and state for user info and turns the response text into a
     * map with Utils.getWeChatInfo. It passes that map straight to requestBindWechat, and failures
     * use StrCallback's default handling.
     */
    private void requestWechatInfo(String code,String state){
        RequestPost.init().url("https://edu.example/api/ThirdBind/requestWeChatInfo.json")
                .param("code",code).param("state",state).callBack(new StrCallback(this,true) {
            @Override
            public void success(String content) {
                HashMap<String, String> resultMap = Utils.getWeChatInfo(content);
                requestBindWechat(resultMap);
            }
            @Override
            public void failed(BaseBean bean) {
                super.failed(bean);
            }
        });

    }
    /**
     * All three buttons share the map passed in. The positive button sends it to e-mail
     * registration; the negative button adds from=noUser before sending it to SMS registration,
     * and that key stays in the map afterwards; skipLogin posts it to the skip-binding endpoint.
     */
    private void dialogEmileOrPhone(HashMap<String,String> map){
        new ShowDialog().show2(this,"Dialog", "Yes","No",new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                Intent intent=new Intent(LoginActivity.this,EmailRegisterActivity.class);
                intent.putExtra("map",map);
                startActivity(intent);
            }

            @Override
            public void negative() {
                Intent intent=new Intent(LoginActivity.this,ShortMsgRegisterActivity.class);
                map.put("from","noUser");
                intent.putExtra("map",map);
                startActivity(intent);
            }

            @Override
            public void skipLogin() {
                requestBindStepOut(map);
                new HashMap<>();
                map.put("1","2");
            }
        });
    }
    /**
     * Unlike requestLoginBase, any response that is not "true" toasts bean.message directly,
     * without checking codes.
     */
    private void requestBindStepOut(HashMap<String,String> map){
        RequestPost.init().url("https://edu.example/api/ThirdBind/bindStepOut.json")
                .allParam(map).callBackStr(new IHttpCallBack<BaseCodeBean>() {
            @Override
            public void onSuccess(BaseCodeBean bean) throws Exception {
                if ("true".equals(bean.success)) {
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
    /**
     * JPushInterface.init runs first so that getRegistrationID has an initialized client. The ID
     * is posted with the API key as token, and a successful reply is ignored.
     */
    private void initJPushId(String apikey){
        JPushInterface.init(this);
        String regeditId = JPushInterface.getRegistrationID(this);
        RequestPost.init().url("https://edu.example/api/Edu/saveEquipment.json")
                .param("token",apikey)
                .param("equipmentId",regeditId)
                .callBack(new StrCallback(this,true) {
                    @Override
                    public void success(String content) {

                    }

                    @Override
                    public void failed(BaseBean bean) {
                        super.failed(bean);
                    }
                });

    }

    @Subscribe
    public void onEventMainThread(EventMsg event) {
        // Error codes 1, 2 and 3 each post the event's map through requestLoginBase, and any other
        // code is ignored. event.map must be a HashMap, or the cast throws ClassCastException.
        if(event.errorCode==1){
            requestLoginBase((HashMap<String, String>) event.map);
        }
        if(event.errorCode==2){

            requestLoginBase((HashMap<String, String>) event.map);

        }
        if(event.errorCode==3){

            requestLoginBase((HashMap<String, String>) event.map);

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so that screens started by the share library can
        // deliver their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MyReceiver",""+intent.getLongExtra("com.example.android.threadsample.STATUS",0L));
            // The download ID defaults to -1 when the broadcast lacks it, and the toast then shows
            // -1. The status extra is only logged, with 0 as its default.
            long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Toast.makeText(LoginActivity.this, "编号：" + downLoadId + "的下载任务已经完成！", Toast.LENGTH_SHORT).show();
        }
    }
}
