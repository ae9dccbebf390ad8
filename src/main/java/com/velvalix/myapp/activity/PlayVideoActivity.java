/*
 * Shows a full-screen video detail screen for the video id passed in the launching intent. It
 * restores the saved resume position from the local database, posts the id to a server and, on
 * success, copies the returned bean into fields, builds a time-stamped signed stream path and
 * fills a three-tab pager whose fragments all share that bean. The player is set up from
 * getGSYVideoOptionBuilder, which reads the path, cover, title and resume position, so
 * bindDataView must set them before initVedioData runs. The position is saved on stop and on play
 * events from EventBus. The local broadcast receiver and the EventBus subscription are both
 * removed in onDestroy.
 */
package com.velvalix.myapp.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GifCreateHelper;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obtemex.utils.AppUtil;
import com.obtemex.utils.GlideApp;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.UIUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.CheckEvent;
import com.velvalix.myapp.bean.DownloadEvent;
import com.velvalix.myapp.bean.PlayVideoEvent;
import com.velvalix.myapp.bean.RegisterBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.bean.VedioBean;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.fragment.video.CatalogFragment;
import com.velvalix.myapp.fragment.video.DetailFragment;
import com.velvalix.myapp.fragment.video.DiscussFragment;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.share.utils.shareUtils;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.utils.AppInfoUtils;
import com.velvalix.myapp.utils.SampleControlVideo;
import com.velvalix.myapp.utils.Utils;
import com.velvalix.myapp.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayVideoActivity extends GSYBaseActivityDetail {
    /**
     * These strings stay null until bindDataView copies them from the server bean, so click
     * handlers check them before acting.
     */
    public String brief;
    public String free;
    /**
     * "0" means not yet collected, any other non-empty value is treated as collected, and empty or
     * null means the data has not loaded.
     */
    public String iscollect;
    public String lectureurl;
    /**
     * Resume position in milliseconds, read in initParam and overwritten by saveTime; zero means
     * start from the beginning.
     */
    public long progressTime = 0;

    protected GifCreateHelper mGifCreateHelper;
    protected FragmentPagerAdapter mPageAdapter;
    TabLayout tabLayout;
    protected NoScrollViewPager viewPager;
    /**
     * vedio_url is the server's relative file name that getVedioUrl turns into path; vid comes
     * from the intent extra "VID".
     */
    public String title, vedioImg, videoUrl, vedio_url, vid, view_num;
    ImageView vedio_collect, vedio_share;
    public int collectnum;
    protected SampleControlVideo detailPlayer;
    protected ArrayList<String> titleList = new ArrayList<>();
    protected ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Passed to the option builder; this class never changes it from normal speed.
     */
    protected float speed = 1.0f;

    /**
     * Ids of all stored download entries as strings, exposed to the fragments through getDownL.
     */
    private List<String> downlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        // Order matters: initParam sets vid, which the click handlers and initData read, and
        // initData starts the asynchronous info request.
        initParam();
        initView();
        initData();
        getDownlist();
        // Matched by the unregister in onDestroy; both onEventMainThread handlers depend on this
        // registration.
        EventBus.getDefault().register(this);
        Log.e("PlayVideoActivity","onCreate");
    }

    public void getDownlist() {
        List<DownloadEntry> downloadEntries = DbManager.getAllDownload();
        downlist = new ArrayList<>();
        downlist.clear();
        // A null or empty result leaves downlist as an empty list, so getDownL does not return
        // null once onCreate has run.
        if (downloadEntries != null && downloadEntries.size() > 0) {
            for (int i = 0; i < downloadEntries.size(); i++) {
                Log.i("getDownlist", "vid==" + downloadEntries.get(i).getVid());
                // Appending an empty string turns the vid into its text form whatever its type.
                downlist.add(downloadEntries.get(i).getVid() + "");
            }
        }
        Log.i("getDownlist", "getDownlist==" + downlist.size());
    }

    public void initParam() {
        vid = getIntent().getStringExtra("VID");
        // A zero result means nothing was saved, and getGSYVideoOptionBuilder then skips
        // setSeekOnStart.
        progressTime = DbManager.queryTime(vid);
        Log.w("TGSGSG", "signal==" + AppInfoUtils.getSingInfo(getApplicationContext(), getPackageName(), "SHA1"));
    }

    public void initView() {
        // Registered before the views are looked up; it is unregistered in onDestroy.
        regist();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        detailPlayer = findViewById(R.id.detail_player);
        vedio_collect = findViewById(R.id.vedio_collect);
        vedio_share = findViewById(R.id.vedio_share);
        vedio_collect.setOnClickListener(v -> {
            // iscollect is null while the request is still running, so the click is refused until
            // bindDataView has run.
            if (TextUtils.isEmpty(iscollect)) {
                ToastUtil.showToast("暂未获取用户信息，请稍后再试");
                return;
            }
            // Only "0" starts a collect request; a logged-out user is sent to login and the state
            // stays unchanged.
            if ("0".equals(iscollect)) {
                if (User.init().isLogin())
                    CollectViedio();
                else {
                    Intent intent = new Intent();
                    intent.setClass(PlayVideoActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                Utils.showToast(PlayVideoActivity.this, "您已经收藏过啦");
            }
        });
        vedio_share.setOnClickListener(v -> {
            if (TextUtils.isEmpty(title)) {
                ToastUtil.showToast("暂未获取课程信息，请稍后再试");
                return;
            }
            if (User.init().isLogin()) {
                // The link parameter joins the first two characters of vid with an underscore,
                // e.g. vid "37" gives "3_7", so vid needs at least two characters.
                Log.i("TAGSG", "https://edu-portal.example/m/mVideo.html?link=" + vid.substring(0, 1) + "_" + vid.substring(1, 2));
                shareUtils.init(PlayVideoActivity.this, "https://edu-portal.example/m/index.html?link=" + vid.substring(0, 1) + "_" + vid.substring(1, 2), title, 10);
                // Ten points are added right after the share is launched.
                Utils.addScore(PlayVideoActivity.this, 10);
            } else {
                startActivity(new Intent(PlayVideoActivity.this, LoginActivity.class));
            }
        });
        setVideoView();
    }

    public void setVideoView() {
        // Height is set to 9/16 of the display width with integer division, e.g. width 1080 gives
        // 9720/16 = 607.
        UIUtil.setLayoutParams(findViewById(R.id.viewEntry), 0, UIUtil.getDisplayWidth(this) * 9 / 16);
        // flView is resized only outside landscape, so in landscape it keeps its layout height.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            UIUtil.setLayoutParams(findViewById(R.id.flView), 0, UIUtil.getDisplayWidth(this) * 9 / 16);
    }

    public void initData() {
        // Only an empty id is rejected; the screen then closes before any request is made.
        if ("".equals(vid)) {
            Toast.makeText(PlayVideoActivity.this, "视屏ID错误，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        request();
    }


    public void request() {
        // The server answer goes to bindDataView on success and to onFailed, which closes the
        // screen, on failure.
        RequestPost.init()
                .url("https://edu-portal.example/api/Edu/education/getVideoInfoExamInfoByVid.json")
                .param("vid", vid)
                .callBack(new BeanCallback<VedioBean>(this, true) {
                    @Override
                    public void success(@NonNull VedioBean bean) {
                        bindDataView(bean);
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        onFailed(bean);
                    }
                });
    }


    public void bindDataView(VedioBean bean) {
        Log.w("VedioTest", "success");
        // Fields are copied first because getVedioUrl, initVedioData and the option builder read
        // them.
        vedioImg = bean.img;
        brief = bean.brief;
        title = bean.title;
        vedio_url = bean.url;
        view_num = bean.view;
        collectnum = bean.collectnum;
        lectureurl = bean.lectureurl;
        videoUrl = bean.videoUrl;
        iscollect = bean.iscollect;
        // path must be built before initVedioData, since the option builder passes it to setUrl.
        getVedioUrl(vedio_url);
        if ("0".equals(iscollect)) {
            vedio_collect.setImageResource(R.drawable.vedio_collect);
        } else {
            vedio_collect.setImageResource(R.drawable.shares);
        }
        // examinfo keeps the number of exam entries in the answer; examInfoList and its obj list
        // must be present in the bean.
        examinfo = bean.examInfoList.obj.size();
        Log.w("VedioTest", "vedio_url==" + vedio_url);
        free = bean.free;
        initVedioData();
        // Fragments are created last, after the player is set up, and all of them receive this
        // same bean.
        creatFragment(bean);
    }

    public void creatFragment(VedioBean bean) {
        // Clearing first keeps repeated calls from adding a second set of tabs.
        titleList.clear();
        fragmentList.clear();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        // Three pages are built; each one gets the same Bundle instance holding the bean under the
        // key "bean".
        for (int i = 0; i < 3; i++) {
            titleList.add(i == 0 ? "详情" : i == 1 ? "目录" : "讨论");
            Fragment fragment;
            if (i == 0) {
                fragment = new DiscussFragment();
            } else if (i == 1) {
                fragment = new CatalogFragment();
            } else {
                fragment = new DetailFragment();
            }
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // The adapter reads the two lists directly, so they must keep the same length and order.
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }


            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }

            @Override
            public int getCount() {
                return titleList.size();
            }

            @Override
            public long getItemId(int position) {
                // Ids equal positions, so FragmentPagerAdapter tags each fragment by its index and
                // reuses a fragment already attached under that tag.
                return position;
            }
        };
        // The limit equals the tab count, so all three pages stay created while swiping.
        viewPager.setOffscreenPageLimit(titleList.size());
        viewPager.setAdapter(mPageAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Filled by bindDataView from the exam list size; zero until the request succeeds.
     */
    int examinfo = 0;

    // Builds a signed, time-stamped play URL for the 360p stream
    private void getVedioUrl(String url) {
        // The same seconds value goes into the MD5 input and into the qubit parameter; the hash
        // input is a fixed prefix, the 360p path, the url and the seconds, joined with no
        // separators.
        long time = System.currentTimeMillis() / 1000;
        path = "http://video-cdn.example/360p/" + url + "?video=" + AppUtil.MD5("SIGNING_KEY_PLACEHOLDER/360p/" + url + time) + "&qubit=" + time;
    }

    public void initVedioData() {
        // The player controls are set up before the builder runs, and the GIF helper is created
        // last, once the player is configured.
        resolveNormalVideoUI();
        /** 构建建者者模式 */
        initVideoBuilderMode();
        /**
         * 初始化gif保存
         */
        initGifHelper();

    }

    /**
     * Any failed request ends the screen after a long toast, so there is no retry here.
     */
    public void onFailed(BaseBean bean) {
        Toast.makeText(PlayVideoActivity.this, "请求失败，请重新请求", Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Null until getVedioUrl runs inside bindDataView.
     */
    private String path;

    @Override
    public GSYBaseVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // A new cover view is made on each call, so every built option set gets its own thumbnail
        // view.
        ImageView imageView = new ImageView(this);
        loadCover(imageView, vedioImg);
        Log.e("VideoPath********>>>", path);
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)//设置默认图片
                .setUrl(path)
                .setCacheWithPlay(true)//缓存
                .setVideoTitle(title)//视频标题
                .setLooping(false)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)//锁屏类型 true代表横屏   false表示竖屏【不会重力压感】
                .setSpeed(speed)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
        // Only a non-zero saved position is used as the start seek; zero plays from the start.
        if (progressTime != 0) {
            gsyVideoOption.setSeekOnStart(progressTime);
        }
        return gsyVideoOption;
    }

    @Override
    public void onClickStop(String url, Object... objects) {
        super.onClickStop(url, objects);
    }

    @Override
    public void clickForFullScreen() {
    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }

    public String getVid() {
        return vid;
    }

    /**
     * Filled by getDownlist in onCreate; each call of getDownlist replaces the list with a new
     * one.
     */
    public List<String> getDownL() {
        return downlist;
    }

    /*  展示封面 */
    public void loadCover(ImageView imageView, String url) {
        // The placeholder is set before loading so it shows until Glide finishes, and the error
        // drawable is the same image.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.startuppage_backgroud);
        GlideApp.with(this)
                .load(url)
                .error(R.drawable.startuppage_backgroud)
                .into(imageView);
    }

    public void resolveNormalVideoUI() {
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setOnClickListener(v -> finish());
        // The start button is replaced so that a logged-out user is sent to login instead of
        // starting playback.
        detailPlayer.getStartButton().setOnClickListener(v -> {
            if (!User.init().isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                detailPlayer.startPlayLogic();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("PlayVideoActivity","onSaveInstanceState 保存必要的数据");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("PlayVideoActivity","onSaveInstanceState 重新获取数据");
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause, and isPause is then read by
        // onConfigurationChanged.
        detailPlayer.getCurrentPlayer().onVideoPause();

        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        detailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is saved every time the screen leaves the foreground, after the base class
        // has stopped.
        saveTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if playback was started, as shown by isPlay.
        if (isPlay) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) orientationUtils.releaseListener();
        // Removes the receiver added by regist and the EventBus subscription added in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is passed to the player only while a video is playing and not paused.
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        // The player returns to portrait first; if backFromWindowFull handles the back press the
        // screen stays open, otherwise onSeekComplete runs before the activity closes.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        detailPlayer.onSeekComplete();
        super.onBackPressed();
    }


    /**
     * Created with the activity, so regist, called from initView, already has an instance to
     * register.
     */
    MyReceiver receiver = new MyReceiver();

    public void regist() {
        // Only local broadcasts with this action and the default category reach the receiver.
        IntentFilter filter = new IntentFilter("com.example.android.threadsample.BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long sta = intent.getLongExtra("com.example.android.threadsample.STATUS", 0);
            // A missing download id extra gives -1, which is still shown in the toast.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Toast.makeText(PlayVideoActivity.this, "编号：" + id + "的下载任务已经完成！", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveTime() {
        if (detailPlayer != null) {
            // The field is updated from the player whatever its value, even when it is not stored
            // below.
            progressTime = detailPlayer.getCurrentPositionWhenPlaying();
        }

        // Only positions above 100,000 ms are stored, e.g. 90,000 leaves the earlier database
        // value unchanged.
        if (progressTime > 100 * 1000) {
            DbManager.setLookTime(vid, progressTime + "");
        }
        Log.i("playVideo", "time" + progressTime);
    }

    private void CollectViedio() {
        // An empty vid shows a toast instead of sending the collect request with type "2".
        if (!TextUtils.isEmpty(vid)) {
            RequestPost.init()
                    .url("https://edu-portal.example/api/Tutorial/collect.json")
                    .param("videoId", vid)
                    .param("title", title)
                    .param("type", "2")
                    .callBack(new BeanCallback<RegisterBean>(this, true) {
                        @Override
                        public void success(@NonNull RegisterBean bean) {
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // On success a CheckEvent with code 4 is posted, and the icon and
                            // iscollect are switched so further clicks show the already-collected
                            // toast.
                            EventBus.getDefault().post(new CheckEvent(4, ""));
                            vedio_collect.setImageResource(R.drawable.shares);
                            iscollect = "1";
                        }
                    });
        } else ToastUtil.showToast("请刷数据");
    }

    /**
     * 初始化gif保存
     */
    public void initGifHelper() {
        mGifCreateHelper = new GifCreateHelper(detailPlayer, new GSYVideoGifSaveListener() {
            @Override
            public void result(boolean success, File file) {
                // post runs the toast on the player view's UI thread.
                detailPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(detailPlayer.getContext(), "创建成功", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void process(int curPosition, int total) {
                // Progress is only logged.
                Debuger.printfError(" current " + curPosition + " total " + total);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(DownloadEvent event) {
        // Code 3 reports a finished download with msg appended, code 4 an error; other codes and
        // null events are ignored.
        if (event != null && event.code == 3) {
            ToastUtil.showToast("下载完成,我的缓存中可查看" + event.msg);
        } else if (event != null && event.code == 4) {
            ToastUtil.showToast("下载出现错误，请手动删除文件");
        }
    }

    @Subscribe
    public void onEventMainThread(PlayVideoEvent event) {
        // Code 3 saves the position and reports it with vid and title for scoring; code 2 only
        // saves it.
        if (event.code == 3) {
            saveTime();
            Utils.addVedioScore(PlayVideoActivity.this, vid, true, title,
                    detailPlayer.getCurrentPositionWhenPlaying() + "");
        } else if (event.code == 2) {
            saveTime();
        }
    }
}
