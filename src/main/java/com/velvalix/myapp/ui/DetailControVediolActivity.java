/*
 * Shows one course video by id: the player, collect and share icons, and a three-tab pager. The id
 * comes from the launching intent, and any playback position saved for it is read from the
 * database before the video-info request is sent. The request's result fills the public fields,
 * sets up the player and builds the tabs; the getters expose those fields once it has arrived.
 * Collecting posts a second request and reports success through a main-thread handler. On stop, a
 * position past a threshold is written back so the next visit can resume from it.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GifCreateHelper;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obtemex.utils.GlideApp;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.DownloadEvent;
import com.velvalix.myapp.bean.RegisterBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.bean.VedioBean;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.fragment.CatalogFragment;
import com.velvalix.myapp.fragment.video.DetailFragment;
import com.velvalix.myapp.fragment.video.DiscussFragment;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.share.utils.shareUtils;
import com.velvalix.myapp.utils.AppInfoUtils;
import com.velvalix.myapp.utils.SampleControlVideo;
import com.velvalix.myapp.utils.Utils;
import com.velvalix.myapp.view.ContentViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Player lifecycle, orientation handling and the isPlay, isPause and orientationUtils fields come
 * from GSYBaseActivityDetail; the overrides below supply the player and its options.
 */
public class DetailControVediolActivity extends GSYBaseActivityDetail {


    protected ArrayList<String> titleList = new ArrayList<>();
    protected ArrayList<Fragment> fragmentList = new ArrayList<>();

    protected TabLayout tabLayout;
    protected ContentViewPager viewPager;
    protected NestedScrollView postDetailNestedScroll;

    protected SampleControlVideo detailPlayer;
    protected RelativeLayout activityDetailPlayer;

    protected Button jump;
    protected Button changeSpeed;
    protected float speed = 1;
    protected FragmentPagerAdapter mPageAdapter;
    protected Button shot;
    protected Button startGif;
    protected Button stopGif;
    protected View loadingView;
    protected GifCreateHelper mGifCreateHelper;
    public String vid = "";
    public String vedioImg;
    public String brief;
    public String title;
    public String vedio_url;
    public String view_num;
    public String videoUrl;
    private int collectnum;
    /**
     * Collect flag from the server, where "0" means not yet collected; it stays null until the
     * info request returns.
     */
    private String iscollect;
    private ImageView vedio_collect,vedio_share;
    /**
     * Holds at most one id (see getDownlist).
     */
    private List<String> downlist;
    public String free;
    public String lectureurl;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vediopage);
        vid = getIntent().getStringExtra("VID");
        // Read before the request, so the builder made in bindDataView can seek to the stored
        // position.
        progressTime = DbManager.queryTime(vid);
        // Views must be bound before initData, because the request callback writes to
        // vedio_collect and the pager.
        initView();
        initData();
        getDownlist();
        Log.i("TGSGSG", "signal==" + AppInfoUtils.getSingInfo(getApplicationContext() ,getPackageName(),"SHA1"));

        detailPlayer.setLockClickListener((view, lock) ->  {

        });
        changeSpeed.setOnClickListener(view -> resolveTypeUI());
        jump.setOnClickListener(view -> {

        });
        shot.setOnClickListener(view -> {

        });
        startGif.setOnClickListener(view -> {

        });
        stopGif.setOnClickListener(view -> {

        });
        loadingView.setOnClickListener(view -> {

        });

        // Paired with the unregister in onDestroy; the download events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);

    }

    public void initData() {
        // An empty id closes the activity before any request is sent.
        if("".equals(vid)){
            Toast.makeText(this,"视屏ID错误，请重试",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        request();
    }

    public void request(){
        RequestPost.init()
                .url("https://course-host.example/api/Edu/education/getVideoInfoExamInfoByVid.json")
                .param( "vid",vid)
                .callBack(new BeanCallback<VedioBean>(this, true) {
                    @Override
                    public void success(@NonNull VedioBean serializeDataBean) {
                        bindDataView(serializeDataBean);
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        onFailed(bean);
                    }
                });
    }

    private int examinfo = 0;
    /**
     * Runs when the info request succeeds: it copies the bean into fields, sets the collect icon,
     * then prepares the player and tabs. Player setup must follow the field copies, because the
     * option builder reads vedioImg, videoUrl, vedio_url, title and progressTime.
     */
    public void bindDataView(VedioBean bean){
        Log.i("VedioTest","success");
        vedioImg = bean.img;
        brief = bean.brief;
        title = bean.title;
        vedio_url = bean.url;
        view_num = bean.view;
        collectnum = bean.collectnum;
        lectureurl = bean.lectureurl;
        videoUrl = bean.videoUrl;
        iscollect = bean.iscollect;
        // Any value other than "0" shows the collected icon.
        if("0".equals(iscollect)){
            vedio_collect.setImageResource(R.drawable.vedio_collect);
        }else{
            vedio_collect.setImageResource(R.drawable.shares);
        }
        // Stores only the count of exam entries; getExamInfo returns it.
        examinfo = bean.examInfoList.obj.size();
        Log.w("VedioTest","vedio_url=="+vedio_url);
        free=bean.free;
        initVedioData();
        titleList.clear();
        titleList.add("详情");
        titleList.add("目录");
        titleList.add("讨论");
        fragmentList.clear();

        fragmentList.add(new DiscussFragment());
        fragmentList.add(new CatalogFragment());
        fragmentList.add(new DetailFragment());
        // The detail and comment tabs read the loaded VedioBean from their "bean" argument.
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        fragmentList.get(0).setArguments(args);
        fragmentList.get(2).setArguments(args);
        // Pages come from the lists by position; getItemId returns the position, so each page's id
        // is its index.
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
                return position;
            }
        };
        // The limit equals the tab count (3), so every page stays loaded and is not rebuilt on
        // switching.
        viewPager.setOffscreenPageLimit(titleList.size());

        viewPager.setAdapter(mPageAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Must run after bindDataView has set the URL fields. initVideoBuilderMode is the base-class
     * step that consumes getGSYVideoOptionBuilder.
     */
    public void initVedioData(){
        resolveNormalVideoUI();
        initVideoBuilderMode();
        initGifHelper();

    }


    public void onFailed(BaseBean bean){
        Toast.makeText(this,"请求失败，请重新请求",Toast.LENGTH_LONG).show();
        finish();

    }

    public String getTitleText(){
        return title;
    }
    public String getVid(){
        return vid;
    }
    public String getBriefText(){
        return brief;
    }
    public String getPlayNumText(){
        return view_num;
    }
    public List<String> getDownL(){
        return downlist;
    }
    public int getCollectNumText(){
        return collectnum;
    }
    /**
     * Returns true only for exactly "0"; null or any other value means not free.
     */
    public boolean getisFree(){
        if("0".equals(free)) return true;
        return false;
    }
    public String getLectureurl(){
        return lectureurl;
    }
    public int getExamInfo(){
        return examinfo;
    }

    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 is sent only by CollectViedio on success; on the main thread it swaps
            // the icon and marks the video collected.
            if (msg.what == 1000) {
                Toast.makeText(DetailControVediolActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                vedio_collect.setImageResource(R.drawable.shares);
                iscollect = "1";

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up all views and attaches the collect and share listeners; those listeners read
     * iscollect, vid and title at click time.
     */
    public void initView(){
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ContentViewPager) findViewById(R.id.viewPager);
        postDetailNestedScroll = (NestedScrollView) findViewById(R.id.post_detail_nested_scroll);
        detailPlayer = (SampleControlVideo) findViewById(R.id.detail_player);
        activityDetailPlayer = (RelativeLayout) findViewById(R.id.activity_detail_player);
        jump = (Button) findViewById(R.id.jump);
        changeSpeed = (Button) findViewById(R.id.change_speed);
        shot = (Button) findViewById(R.id.shot);
        startGif = (Button) findViewById(R.id.start_gif);
        stopGif = (Button) findViewById(R.id.stop_gif);
        loadingView = findViewById(R.id.loadingView);
        vedio_collect = (ImageView)findViewById(R.id.vedio_collect);
        vedio_share = (ImageView)findViewById(R.id.vedio_share);
        vedio_collect.setOnClickListener(view -> {
            // Before the info response arrives iscollect is null, so a click shows the "already
            // collected" toast.
            if("0".equals(iscollect)){
                // A user who is not logged in is sent to login, and no collect request is made.
                if(!User.init().isLogin()){
                    Intent  intent = new Intent();
                    intent.setClass(DetailControVediolActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    CollectViedio();
                }
            }else{
                Utils.showToast(DetailControVediolActivity.this,"您已经收藏过啦");
            }

        });
        vedio_share.setOnClickListener(view -> {
            if(User.init().isLogin()){
                // The link is built from the first two characters of vid, so vid "57" gives "5_7".
                // A vid shorter than two characters makes substring throw.
                Log.i("TAGSG", "https://course-host.example//m/mVideo.html?link="+ vid.substring(0,1)+"_"+vid.substring(1,2));
                shareUtils.init(   DetailControVediolActivity.this, "https://course-host.example//m/index.html?link="+ vid.substring(0,1)+"_"+vid.substring(1,2),title,10);
            }else{
                Intent  intent = new Intent();
                intent.setClass(DetailControVediolActivity.this,LoginActivity.class);
                startActivity(intent);
            }


        });
    }

    /**
     * Posts the id and title with type "2". Only success is handled here: it posts message 1000 so
     * myHandler updates the icon and flag.
     */
    private void CollectViedio() {
        if(!TextUtils.isEmpty(vid)){
            RequestPost.init()
                    .url("https://course-host.example/api/Tutorial/collect.json")
                    .param("videoId", vid)
                    .param( "title",title)
                    .param( "type","2")
                    .callBack(new BeanCallback<RegisterBean>(DetailControVediolActivity.this, true) {
                        @Override
                        public void success(@NonNull RegisterBean bean) {
                            myHandler.sendEmptyMessage(1000);
                        }
                    });
        }else{
            ToastUtil.showToast("请刷数据");
        }
    }


    @Override
    public GSYBaseVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    /**
     * The URL is the concatenation videoUrl + vedio_url, so both fields must be set. The thumbnail
     * is a new ImageView whose cover loads asynchronously.
     */
    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        ImageView imageView = new ImageView(this);
        loadCover(imageView, vedioImg);
        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        builder.setThumbImageView(imageView)
                .setUrl(videoUrl + vedio_url)
                .setCacheWithPlay(true)
                .setVideoTitle(title)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
        // Zero means no saved position, and playback then starts from the beginning.
        if(progressTime!=0){
            builder.setSeekOnStart(progressTime);
        }
        return builder;
    }

    @Override
    public void clickForFullScreen() {

    }


    @Override
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Restores portrait first. If backFromWindowFull then reports that it left a full-screen
        // window, the back press is consumed and the activity stays open.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause, and isPause is set afterwards;
        // onConfigurationChanged checks isPause.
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
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if playback ever started.
        if (isPlay) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation is passed to the player only while a video is playing and not paused.
        if (!isPlay || isPause) {
            return;
        }
        detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
    }

    /**
     * 录制 gif
     */
    public void initGifHelper() {
        mGifCreateHelper = new GifCreateHelper(detailPlayer, new GSYVideoGifSaveListener() {
            @Override
            public void result(boolean success, File file) {
                // The save callback may arrive off the UI thread, so the view updates are posted
                // to the player view. The success flag is not checked before showing the toast.
                detailPlayer.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                Toast.makeText(
                                        detailPlayer.getContext(), "创建成功", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            }

            @Override
            public void process(int curPosition, int total) {
                // Only logs progress; nothing on screen changes.
                Debuger.printfError(" current " + curPosition + " total " + total);
            }
        });
    }

    public void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until Glide finishes, and the same drawable is used if loading
        // fails.
        imageView.setImageResource(R.drawable.startuppage_backgroud);
        GlideApp.with(this)
                .load(url)
                .error(R.drawable.startuppage_backgroud)
                .into(imageView);
    }

    /**
     * 普通VideoView
     */
    public void resolveNormalVideoUI() {
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setOnClickListener(v -> finish());
        // Replaces the start button's click: play starts only for a logged-in user, and anyone
        // else is sent to login.
        detailPlayer.getStartButton().setOnClickListener(view -> {
            if(!User.init().isLogin()){
                startActivity(new Intent(DetailControVediolActivity.this, LoginActivity.class));
            }else{
                detailPlayer.startPlayLogic();
            }
        });
    }

    /**
     * 设置播放速度
     */
    public void resolveTypeUI() {
        // Cycles 1 → 1.5 → 2 → 0.5 → 0.25 → 1. Exact float comparison works because each of these
        // values is exactly representable in binary. Any other speed value matches no branch and
        // is left unchanged.
        if (speed == 1) {
            speed = 1.5f;
        } else if (speed == 1.5f) {
            speed = 2f;
        } else if (speed == 2f) {
            speed = 0.5f;
        } else if (speed == 0.5f) {
            speed = 0.25f;
        } else if (speed == 0.25f) {
            speed = 1f;
        }
        changeSpeed.setText("播放速度：" + speed);
        detailPlayer.setSpeedPlaying(speed, true);
    }



    @Subscribe
    public void onEventMainThread(DownloadEvent downEvent) {
        if (downEvent != null) {
            // Code 3 reports a finished download and code 4 a failure. Other codes and null events
            // are ignored.
            if(downEvent.code==3){
                ToastUtil.showToast("下载完成"+downEvent.msg);
            }else  if(downEvent.code==4){
                ToastUtil.showToast("下载出现错误，请手动删除文件");
            }
        }

    }
    public void getDownlist(){
        // Only the first stored entry's vid is kept. The list is empty when there are no rows, and
        // it never holds more than one id.
        List<DownloadEntry> entries = DbManager.getAllDownload();
        downlist = new ArrayList<String>();
        Log.i("getDownlist","getDownlist=="+downlist.size());
        if(null!=entries  && entries.size()>0){
            downlist.add(entries.get(0).getVid()+"");
        }



    }

    /**
     * Playback position in the player's time units. It is seeded from the database in onCreate and
     * updated in onStop.
     */
    private long mExitTime;
    //记录播放的长度
    public long progressTime = 0;
    @Override
    protected void onStop() {
        super.onStop();
       if(detailPlayer!=null){
           // Taken on every stop while the player exists, so it replaces the value loaded at
           // start.
           progressTime = detailPlayer.getCurrentPositionWhenPlaying();
       }
       // Only positions above 100000 are saved: 120000 is stored as the string "120000", while
       // 90000 leaves the database unchanged.
       if(progressTime>100000){
           DbManager.setLookTime(vid,progressTime+"");
       }

    }

}
