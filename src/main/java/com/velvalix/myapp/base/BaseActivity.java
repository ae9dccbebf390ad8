/*
 * Base screen for its subclasses. onCreate locks the screen to portrait, caches the display width
 * and inflates getLayout(). It then applies a status-bar style and calls the subclass hooks in a
 * fixed order: initParms with the launch extras, getParams with the launch intent, title-bar
 * setup, initView and initData. Title-bar views are looked up by optional ids, so a layout that
 * lacks them is left alone. One lazily created progress dialog is shared by the show and dismiss
 * helpers and by onDestroy, and a registered CallPermission receives the outcome of permission
 * requests.
 */
package com.velvalix.myapp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalix.myapp.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obtemex.utils.UIUtil;
import com.velvalix.myapp.dialog.MDProgressDialog;
import com.velvalix.myapp.listener.CallPermission;

public abstract class BaseActivity extends AppCompatActivity {
        private String APP_NAME;
    private boolean isDebug ;
    public BaseActivity context;
    public int widthPixels;

    private boolean isSetStatusBar=true;//设置沉浸式属性
    /**
     * Built from the runtime subclass's simple name, so each concrete screen logs under its own
     * name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set through setCheckPermission; while it is null, permission results reach no callback.
     */
    CallPermission callPermission=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be assigned before the first $Log call, which reads both fields; until then
        // isDebug is false and nothing is logged.
        APP_NAME = "示例应用";
        isDebug = true;
        $Log(TAG + "-->onCreate()");
        // Runs before the context field is set and before setContentView, so an implementation
        // must not touch views or the context field here.
        initParms(getIntent().getExtras());
        context=this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        widthPixels = UIUtil.getDisplayWidth(context);
        int layout = getLayout();
        // The content view must exist before the status-bar styling and title-bar setup, which
        // read the content child and look up views by id.
        setContentView(layout);
        // The flag defaults to true; setSteepStatusBar only changes which branch runs if it is
        // called before this point, for example before super.onCreate in a subclass.
        if (isSetStatusBar){
            steepStatusBar();
        }else {
            setStatusBar();
        }
        getParams(getIntent());
        // Title setup comes after getParams, so a pageTitle override can use values parsed from
        // the intent.
        initTitleBar();
        initView();
        initData();
        //友盟新增集成推送服务的代码
        PushAgent.getInstance(context).onAppStart();
    }
    /**
     * Read only in onCreate and setBlueTheme.
     */
    public void setSteepStatusBar(boolean flag){
        this.isSetStatusBar=flag;
    }

    /**
     * 设置沉浸式颜色
     */
    private void steepStatusBar(){
        // The translucent status flag exists from API 19; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so that the analytics agent can measure each visit to
        // the screen.
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    //获取参数
    protected abstract void getParams(Intent intent);
    public abstract void initParms(Bundle parms);
    public abstract int getLayout();

    public abstract void initView();

    public abstract void initData();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would stay attached to a dead
        // window, so it is dismissed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initTitleBar() {
        ImageView leftIcon = (ImageView) this.findViewById(R.id.title_left_iv);
        TextView title = (TextView) this.findViewById(R.id.title_tv);
        View rl_layout = this.findViewById(R.id.rl_layout);
        if (title != null) {
            title.setText(pageTitle());
        }
        if (leftIcon != null) {
            // The back arrow is shown unless a subclass overrides isShowArrow to return false.
            leftIcon.setVisibility(isShowArrow() ? View.VISIBLE : View.GONE);
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        if (rl_layout != null) {
            if(setStatusBar()){
            int statusBarHeight = UIUtil.getStateBarHeight(context);
            // The header grows to the status-bar height plus 50dp, and the top padding pushes its
            // contents below the status bar.
            UIUtil.setLayoutWH(rl_layout, 0, statusBarHeight + UIUtil.dip2px(context, 50));
            rl_layout.setPadding(0, statusBarHeight, 0, 0);
                   }
        }
    }

    /**
     * 设置蓝色主题
     */
    public void setBlueTheme() {
        // Once rl_layout is found, the title, left icon and right text views are assumed to exist
        // as well.
        View view = findViewById(R.id.rl_layout);
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(context, com.velvalix.myapp.R.color.color_blue));
            ((TextView) findViewById(R.id.title_tv)).setTextColor(Color.WHITE);
            ((ImageView) findViewById(R.id.title_left_iv)).setImageResource(com.velvalix.myapp.R.drawable.ic_back_white);
            ((TextView) findViewById(R.id.title_right_tv)).setTextColor(Color.WHITE);
            //白色的状态栏会导致灰色
            if (isSetStatusBar) {
                // When the immersive style is on, the header is resized to the status-bar height
                // plus 50dp so that the blue colour fills the area behind the status bar.
                int statusBarHeight = UIUtil.getStateBarHeight(context);
                UIUtil.setLayoutWH(view, 0, statusBarHeight + UIUtil.dip2px(context, 50));
            }
        }
    }

    /**
     * Default title is empty; subclasses override it to show a page name.
     */
    public String pageTitle() {
        return "";
    }

    public boolean isShowArrow() {
        return true;
    }

    public ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            // Created once and reused afterwards; the back key cancels it but a touch outside does
            // not.
            mProgressDialog = (new MDProgressDialog(this)).setCancelable2(true).setCanceledOnTouchOutside2(false);
            mProgressDialog.show();
        } else if (!mProgressDialog.isShowing() && !this.isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Any exception from dismiss, for example when the window is already gone, is ignored.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * 设置状态栏沉浸式
     */
    public boolean setStatusBar() {
        //android5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, the first content child fits system windows, the translucent
            // flag is cleared and the status bar is painted black. Nothing changes if the layout
            // has no content child.
            Window window = getWindow();
            ViewGroup viewById = findViewById(android.R.id.content);
            final View childAt = viewById.getChildAt(0);
            if (childAt != null) {
                childAt.setFitsSystemWindows(true);
                //重点：取消全屏标志，才能显示状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // 设置状态栏的背景颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(com.velvalix.myapp.R.color.colorBlack));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            //透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and 20, the status bar becomes translucent, and a black view one
                // status-bar high is inserted at index 0 of the decor's first child to stand in
                // for the bar.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup mContentView = (ViewGroup) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);// 获取到最外层布局
                View statusBarView = new View(this);
                statusBarView.setBackgroundColor(getResources().getColor(com.velvalix.myapp.R.color.colorBlack));// 设置具体状态栏颜色
                mContentView.addView(statusBarView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.getStateBarHeight(this)));// 在父容器中添加模拟状态栏，也就是 View statusBarView
            }

        }
        // Every path returns false.
        return false;
    }

    /**
     * @param mCallPermission 权限申请回调
     */
    public void setCheckPermission(CallPermission mCallPermission) {
        this.callPermission = mCallPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result decides the outcome, and requestCode is ignored, so
        // one callback serves every request; an empty result array counts as a denial.
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (callPermission!= null) {
                callPermission.isOk(false);
            }
        } else {
            if (callPermission!= null) {
                callPermission.isOk(true);
            }
        }
    }

    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    /**
     * The bundle is optional; null starts the target without extras.
     */
    public void startActivity(Class<?> clazz, Bundle bundleObj) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundleObj != null) {
            intent.putExtras(bundleObj);
        }
        startActivity(intent);
    }


    public void startActivityForResult(Class<?> clazz, Bundle bundleObj, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundleObj != null) {
            intent.putExtras(bundleObj);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * APP_NAME is used as the log tag, and messages are dropped unless isDebug is set.
     */
    protected void $Log(String msg) {
        if (isDebug) {
            Log.d(APP_NAME, msg);
        }
    }

    private boolean fastClick() {
        long lastClick = 0;
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * The Handler is bound to the calling thread's looper, and the target screen starts 1000 ms
     * later.
     */
    public void nextPage(final Class<?> clazz){
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(clazz);
            }
        }, 1000);
    }

}
