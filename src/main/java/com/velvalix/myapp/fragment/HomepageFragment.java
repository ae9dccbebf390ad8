/*
 * Builds the home screen from a top banner carousel, a two-column grid of featured courses, a
 * pager of featured topics and a list of recommended news. Each section is filled by its own
 * asynchronous request fired from initData, alongside a version check. Banner taps go by type to a
 * web page, a PDF, a video or an article, and a PDF banner needs its file downloaded first.
 * Downloads run on background threads through the synchronized downLoad, which stores the result
 * in files and then posts message 1122. The main-thread handler then copies it into filesNew, the
 * field the next tap reads. The version check hands a forced or optional upgrade to the update
 * library's DownloadManager, with this fragment registered as its button and download listener.
 */
package com.velvalix.myapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obtemex.adapter.cell.CellAdapter;
import com.obtemex.adapter.cell.MultiCell;
import com.obtemex.utils.GlideApp;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.UIUtil;
import com.obtemex.utils.net.ServerInterceptor;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.adapter.HeaderViewRecyclerAdapter;
import com.velvalix.myapp.adapter.HomeTalkAdapter;
import com.velvalix.myapp.adapter.SecondaryListAdapter;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.BannerBean;
import com.velvalix.myapp.bean.CheckEvent;
import com.velvalix.myapp.bean.HomeFineClassBean;
import com.velvalix.myapp.bean.HomeFineNewsBean;
import com.velvalix.myapp.bean.HomeFineTalkBean;
import com.velvalix.myapp.bean.TalkListBean;
import com.velvalix.myapp.bean.UpdateBean;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.ui.PdfActivity;
import com.velvalix.myapp.ui.SearchActivity;
import com.velvalix.myapp.ui.WebviewActivity;
import com.velvalix.myapp.utils.ActivityToActivity;
import com.velvalix.myapp.utils.GlideImageLoader;
import com.velvalix.myapp.view.CommonItemDecoration;
import com.velvalix.myapp.view.ZoomOutPageTransformer;
import com.velvalix.myapp.viewpagercards.ShadowTransformer;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import org.greenrobot.eventbus.EventBus;

public class HomepageFragment extends BaseFragmentNew implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
        , OnDownloadListener, OnButtonClickListener {
    private Button mButton;
    private Banner banner;//轮播图控件
    /**
     * Written by the download threads with the most recently downloaded or already present file;
     * tap handling reads filesNew, which is only refreshed through message 1122 after this is set.
     */
    private File files = null;
    /**
     * Copy of files made on the handler's thread, null until the first download finishes; a banner
     * tap opens it only when its name matches the last segment of the tapped URL.
     */
    private File filesNew = null;
    /**
     * Banner beans, with bannerImages and bannerTitles kept index-aligned to this list so a
     * carousel position maps back to its bean.
     */
    private List<BannerBean> listBanner = new ArrayList<>();
    private List<String> bannerImages = new ArrayList<>();
    private List<String> bannerTitles = new ArrayList<>();
    private ViewPager mViewPager;
    private RecyclerView recyclerView;
    private HeaderViewRecyclerAdapter mAdapter;
    private String[] mDataset = null;
    private View footView;
    private ShadowTransformer mCardShadowTransformer;
    private ShadowTransformer mFragmentCardShadowTransformer;
    private List<HomeFineClassBean> mList = new ArrayList<>();
    private boolean mShowingFragments = false;
    private RelativeLayout serchrel;
    RecyclerView rvGrid;
    private List<Map<String, Object>> dataList;

    CellAdapter cellAdapter;
    private List<SecondaryListAdapter.DataTree<String, String>> datas = new ArrayList<>();
    /**
     * Update downloader set in startUpdate; the local variable called manager in initView is a
     * separate GridLayoutManager.
     */
    private DownloadManager manager;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; background threads post here instead of touching the banner or filesNew directly.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the banner request once the three banner lists are filled; the widget
                // shows nothing new until start() runs with the fresh lists.
                case 2000:
                    banner.setImages(bannerImages);
                    banner.setBannerTitles(bannerTitles);
                    banner.start();
                    break;
                // Sent by downLoad only after files has been assigned, so the value copied here is
                // the finished file.
                case 1122:
                    filesNew = files;
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.homepage, null);
        int statusheight = UIUtil.getStateBarHeight(mActivity);
        // The top bar's padding is the status bar height plus 10dp, and its height adds 40dp more;
        // for example a 24px status bar at density 1 gives padding 34 and height 74.
        int bartop = UIUtil.dip2px(mActivity, 10) + statusheight;
        int barheight = UIUtil.dip2px(mActivity, 40) + bartop;
        view.findViewById(R.id.rlHome).setPadding(0, bartop, 0, 0);
        UIUtil.setLayoutWH(view.findViewById(R.id.rlHome), 0, barheight);

        //顶部banner轮播图
        banner = (Banner) view.findViewById(R.id.banner);
        banner.setBannerStyle(6)
                .setImageLoader(new GlideImageLoader())//用图片加载器
                .setBannerAnimation(Transformer.Default)//加入动画
                .isAutoPlay(true)//配置开启自动轮播
                .setDelayTime(4000)//配置轮播时间
                .setIndicatorGravity(6)//设置指示点位置
                .setOnBannerListener(position -> {
                    //设置监听
                    BannerBean bannerBean = listBanner.get(position % listBanner.size());
                    // The modulo above keeps the index inside listBanner, e.g. position 5 with 4
                    // banners selects index 1. Type 1 is a link, 2 a video id and 3 an article id,
                    // while 0 and any other value do nothing.
                    switch (bannerBean.type) {
                        case "1":
                            if (!TextUtils.isEmpty(bannerBean.url)) {
                                // URLs shorter than four characters are ignored; otherwise the
                                // last four characters choose PDF or web page, and because equals
                                // is case-sensitive a URL ending in .PDF goes to the web view.
                                if (bannerBean.url.length() >= 4) {
                                    Boolean ispdf = bannerBean.url.substring(bannerBean.url.length() - 4, bannerBean.url.length()).equals(".pdf");
                                    if (ispdf) {
                                        // Opens the loaded file only if it is this banner's; else this banner's
                                        // file is loaded for the next tap.
                                        if (filesNew != null && bannerBean.url.endsWith("/" + filesNew.getName())) {
                                            Log.e("pdf-------->>>", "111111111111");
                                            Log.e("pdf-------->>>", files.getPath());
                                            startActivity(new Intent(getContext(), PdfActivity.class).putExtra("URL", filesNew));
                                        } else {
                                            // The download runs on its own thread because a URL
                                            // connection may not be opened on the main thread; the
                                            // user has to tap again after message 1122 refreshes
                                            // filesNew.
                                            new Thread(() -> downLoad(bannerBean.url)).start();
                                            ToastUtil.showToast("请稍后点击，正在加载路径中");
                                        }

                                    } else {
                                        Log.e("pdf-------->>>", "222222222222");
                                        startActivity(WebviewActivity.class, getBundle("URL", bannerBean.url));
                                    }
                                }
                            }
                            break;
                        case "2":
                            //视频
                            startActivity(PlayVideoActivity.class, getBundle("VID", bannerBean.keyid));
                            break;
                        case "3":
                            //文章
                            getArticle(bannerBean.keyid);
                            break;
                        case "0":
                            break;
                    }
                });
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is enabled, and refreshing just closes the indicator after 1000 ms
        // without sending any request.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((layout) -> {
            //下拉刷新
            refreshLayout.finishRefresh(1000);
        });
        rvGrid = view.findViewById(R.id.rvGrid);
        int iconWidth = UIUtil.dip2px(mActivity, 15);
        // Two columns spaced by a 15dp CommonItemDecoration; the cells themselves arrive later
        // through bindDataGridView.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        rvGrid.setLayoutManager(manager);
        cellAdapter = new CellAdapter(getActivity());
        rvGrid.setAdapter(cellAdapter);
        rvGrid.addItemDecoration(new CommonItemDecoration(iconWidth, iconWidth));
        serchrel = (RelativeLayout) view.findViewById(R.id.serchrel);
        serchrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SearchActivity.class);
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps up to three topic pages on each side of the current one alive; the pages come from
        // HomeTalkAdapter once the topic request succeeds.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(10);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        recyclerView = view.findViewById(R.id.recyclerview);

        initFootView();

        mDataset = new String[]{"第一章  基础板块", "第二章  工具板块", "第三章  编程部分", "第四章  工具板块",
                "第五章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块", "第六章  工具板块"};
        // The news list gets a vertical layout with dividers here, but its adapter is attached
        // only when the news request returns data.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The footer is inflated without a parent in initFootView, and clicking it only logs and
        // shows a toast.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("VEDIDODO", "VEDIDODO");
                ToastUtil.showToast("more");
            }
        });
        return view;
    }

    private void initFootView() {
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.footer, null);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up the article for a banner's id; on success the single bean is wrapped in a
     * TalkListBean for goArticleActivity, and the cast requires the callback's context to be a
     * BaseActivity.
     */
    private void getArticle(String vid) {
        RequestPost.init()
                .url("https://course-portal.example/api/Edu/education/getVideoInfoExamInfoByVid.json")
                .param("vid", vid)
                .callBack(new BeanCallback<HomeFineTalkBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull HomeFineTalkBean talkBean) {
                        TalkListBean talkListBean = new TalkListBean().setData(talkBean);
                        ActivityToActivity.goArticleActivity((BaseActivity) context, talkListBean);
                    }

                    @Override
                    public void failed(BaseBean baseBean) {
                        Toast.makeText(getActivity(), "请求失败，请重新请求", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void initData() {
        // The version check and the four content requests are all asynchronous, so their callbacks
        // may come back in any order.
        super.initData();
        requestUpdate();
        request();
    }

    private void requestUpdate() {
        // Sends the platform name and Constants.VERSION; a set forceUpd wins over needUpd, and
        // when neither is set the installed version is reported as current.
        RequestPost.init()
                .url("https://course-portal.example/api/Edu/updVersion.json")
                .param("keyname", "Android")
                .param("version", Constants.VERSION)
                .callBack(new BeanCallback<UpdateBean>(getActivity(), true) {
                    @Override
                    public void success(@NonNull UpdateBean updateBean) {
                        //请求成功
                        Log.i("UPDATE---->>>", updateBean.lastVersion);
                        if (updateBean.forceUpd) {
                            String updDesc[] = updateBean.updDesc;
                            String updateContent = "";
                            if (updDesc != null && updDesc.length > 0) {
                                for (int i = 0; i < updDesc.length; i++) {
                                    // For updDesc {"a","b"} the text becomes "1:a\n2:b\n"; a null
                                    // or empty array leaves it empty, and the same numbering is
                                    // used in the optional branch below.
                                    updateContent = updateContent + (i + 1) + ":" + updDesc[i] + "\n";
                                }
                            }
                            startUpdate(true, updateBean.lastVersion, updateBean.updUrl, updateContent);
                        } else if (updateBean.needUpd) {
                            String updDesc[] = updateBean.updDesc;
                            String updateContent = "";
                            if (updDesc != null && updDesc.length > 0) {
                                for (int i = 0; i < updDesc.length; i++) {
                                    updateContent = updateContent + (i + 1) + ":" + updDesc[i] + "\n";
                                }
                            }
                            startUpdate(false, updateBean.lastVersion, updateBean.updUrl, updateContent);
                        } else {
                            ToastUtil.showToast("目前安装的已是最新版本");
                        }
                    }

                    @Override
                    public void failed(BaseBean baseBean) {
                        ToastUtil.showToast("版本更新请求失败");
                    }
                });
    }

    @Override
    public void start() {

    }

    @Override
    public void downloading(int max, int progress) {

    }

    @Override
    public void done(File apk) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void error(Exception e) {

    }

    /**
     * Dialog button clicks from the update library are only logged by their id.
     */
    @Override
    public void onButtonClick(int id) {
        Log.e("TAG", String.valueOf(id));
    }

    /**
     * Builds the update configuration with breakpoint resume, notification and background toast
     * enabled, passing isForce through, and registers this fragment for button and download
     * events. The APK is saved as appupdate.apk, and the app's package name is given as the
     * authority for installing it.
     */
    private void startUpdate(boolean isForce, String versionName, String ApkUrl, String apkDescription) {
        UpdateConfiguration configuration = new UpdateConfiguration()
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setDialogButtonTextColor(Color.WHITE)
                .setBreakpointDownload(true)
                .setShowNotification(true)
                .setShowBgdToast(true)
                .setForcedUpgrade(isForce)
                .setButtonClickListener(this)
                .setOnDownloadListener(this);
        manager = DownloadManager.getInstance(getActivity());
        manager.setApkName("appupdate.apk")
                .setApkUrl(ApkUrl)
                .setSmallIcon(R.drawable.iconlogo)
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                .setApkVersionCode(2)
                .setApkVersionName(versionName)
                .setAuthorities(getActivity().getPackageName())
                .setApkDescription(apkDescription)
                .download();
    }


    /**
     * Multiplies by the display density without rounding, e.g. 10dp at density 2.0 gives 20.0f
     * pixels.
     */
    public static float dpToPixels(int dp, Context context) {
        Resources r = context.getResources();
        return dp * (r.getDisplayMetrics().density);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Applies the checked state as the scaling switch on both card shadow transformers.
        mCardShadowTransformer.enableScaling(b);
        mFragmentCardShadowTransformer.enableScaling(b);
    }

    /**
     * Wraps each course bean in a MultiCell whose binder fills the gridview_item layout, then
     * replaces the whole grid's data in one call.
     */
    void bindDataGridView(List<HomeFineClassBean> data) {
        List arrayCell = new ArrayList<>();
        for (HomeFineClassBean bean : data) {
            MultiCell multiCell = MultiCell.convert(R.layout.gridview_item, bean, (holder, cell) -> {
                GlideApp.with(getContext()).load(bean.img).into((ImageView) holder.getView(R.id.iv_item_bg));
                holder.setText(R.id.title, bean.title);
                holder.setText(R.id.text, bean.view + " 人观看");
                // A free value of 0 shows the free label, 1 the paid label, and any other value
                // leaves the text empty.
                holder.setText(R.id.rechange, bean.free == 0 ? "免费" : 1 == bean.free ? "收费" : "");
                // 两列布局，图片高度按 165:101 的比例随列宽缩放
                int itemWidth = (widthPixels - UIUtil.dip2px(mActivity, 45)) / 2;
                // For widthPixels 1080 at density 3, 45dp is 135px, so itemWidth is 472 after
                // integer division and the image height becomes about 288.9.
                UIUtil.setLayoutWH(holder.getView(R.id.iv_item_bg), 0, itemWidth * 101f / 165);

                // A tap on a course cell opens the video player with the course's vid.
                holder.getView().setOnClickListener(view -> {
                    startActivity(PlayVideoActivity.class, getBundle("VID", bean.vid));
                });
            });
            arrayCell.add(multiCell);
        }
        cellAdapter.setDataList(arrayCell);
    }

    /**
     * Wraps a single string extra, such as URL or VID, for the startActivity helper.
     */
    Bundle getBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Same as getBundle but stores a File as a Serializable extra.
     */
    Bundle getBundleFile(String key, File value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        return bundle;
    }

    /**
     * Fires four independent requests, one per section; each success replaces only its own
     * section, and a null or empty list shows a parse-error toast and leaves that section as it
     * was.
     */
    void request() {
        /*    获取首页轮播图 banner      */
        RequestPost.init()
                .url("https://course-portal.example/api/Edu/bannerDetail.json")
                .callBack(new ListCallback<BannerBean>(getActivity(), true) {
                    @Override
                    public void success(List<BannerBean> lists) {
                        if (null != lists && lists.size() > 0) {
                            Log.i("RequestPost", "list.size()==" + lists.size());
                            listBanner.clear();
                            listBanner.addAll(lists);
                            bannerImages.clear();
                            bannerTitles.clear();
                            // One empty title per image keeps bannerTitles the same length as
                            // bannerImages.
                            for (int i = 0; i < listBanner.size(); i++) {
                                BannerBean banner = listBanner.get(i);
                                bannerImages.add(banner.banner);
                                bannerTitles.add("");
                            }
                            myHandler.sendEmptyMessage(2000);

                            // 第四张轮播图对应的文件在后台预先下载
                            new Thread() {
                                public void run() {
                                    super.run();
                                    // The size check guards index 3, so fewer than four banners
                                    // means no prefetch. Because downLoad is synchronized, this
                                    // prefetch and a tap on the same banner run one after the
                                    // other, and the second finds the file already present.
                                    if (lists.size() > 3 && !TextUtils.isEmpty(lists.get(3).url)) {
                                        downLoad(lists.get(3).url);
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });

        //首页精品课程
        RequestPost.init()
                .url("https://course-portal.example/api/Edu/education/qualitycourse.json")
                .callBack(new ListCallback<HomeFineClassBean>(getActivity(), true) {
                    @Override
                    public void success(List<HomeFineClassBean> lists) {
                        if (null != lists && lists.size() > 0) {
                            /* 绑定精品课程List列表  */
                            mList.clear();
                            mList.addAll(lists);
                            // mList keeps a copy of the beans, while the grid is bound directly
                            // from this response.
                            bindDataGridView(lists);
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
        //首页精选话题
        RequestPost.init()
                .url("https://course-portal.example/api/ForumTopic/queryQualityForumTopic.json")
                .callBack(new ListCallback<HomeFineTalkBean>(getActivity(), true) {
                    @Override
                    public void success(List<HomeFineTalkBean> lists) {
                        if (null != lists && lists.size() > 0) {
                            // Every successful response sets a new adapter, replacing any earlier
                            // pages.
                            HomeTalkAdapter homeTalkAdapter = new HomeTalkAdapter(lists, getActivity());
                            mViewPager.setAdapter(homeTalkAdapter);
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
        RequestPost.init()
                .url("https://course-portal.example/api/ForumTopic/recommendedNews.json")
                .callBack(new ListCallback<HomeFineNewsBean>(getActivity(), true) {
                    @Override
                    public void success(List<HomeFineNewsBean> lists) {
                        if (null != lists && lists.size() > 0) {
                            Log.e("data--->>", lists.toString());
                            // A fresh adapter is built for each response, and item clicks index
                            // into this response's lists, so adapter positions must match that
                            // list.
                            mAdapter = new HeaderViewRecyclerAdapter(lists, getActivity());
                            recyclerView.setAdapter(mAdapter);
                            // Item 和 Item 里面的子view的点击事件
                            mAdapter.setOnItemClickListener(new HeaderViewRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClickListener(View view, int position) {
                                    ActivityToActivity.goArticleActivity((BaseActivity) mActivity,
                                            new TalkListBean().setData(lists.get(position)));
                                }
                            });
                            mAdapter.setOnItemMoreClickListener(new HeaderViewRecyclerAdapter.OnItemMoreClickListener() {
                                @Override
                                public void OnItemMoreClickListener(View view) {
                                    // The more button only posts CheckEvent(3, "") on the default
                                    // EventBus.
                                    EventBus.getDefault().post(new CheckEvent(3, ""));
                                }
                            });
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }
                });
    }

    /**
     * Fetches the URL with GET and 5-second connect and read timeouts, buffers the whole body in
     * memory, then writes it into the download directory under the URL's last path segment and
     * sets files. It posts no handler message, so filesNew is not updated, and any exception is
     * printed and swallowed.
     */
    private void downFile(String url) {
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            //设置请求方式为get，是大写
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //这里设置请求超时和读数据超时
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                //这里判断下url是否连接成功
                InputStream is = conn.getInputStream();
                byte[] buf = new byte[1];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(baos);
                for (int len = is.read(buf); len > 0; len = is.read(buf)) {
                    //循环从输入流读取，写到输出流
                    bos.write(buf);
                }
                bos.close();

                String sdpath = Environment.getExternalStorageDirectory()
                        + "/download/";
                //文件存到存储卡的download目录下，文件名取url最后一段
                String[] strings = url.split("/");
                // split drops trailing empty strings, so a URL ending in a slash takes the segment
                // before it as the file name.
                String path = strings[strings.length - 1];

                path = sdpath + path;
                // Rejects names that resolve outside the download directory before any file is
                // created.
                if (!isInsideDir(new File(sdpath), new File(path))) {
                    throw new IOException("Invalid file name: " + strings[strings.length - 1]);
                }
                files = new File(path);
                FileOutputStream fos = new FileOutputStream(files);
                fos.write(baos.toByteArray());
                fos.close();
                conn.disconnect();
                Log.d("下载完成", "下载完成");
                Log.d("file地址---》》》》", files.getPath());

            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    //下载文件，一次一个，已存在的文件不会是写到一半的
    public synchronized void downLoad(String urlStr) {
        try {
            String sdpath = Environment.getExternalStorageDirectory()
                    + "/download/";
            // For a URL ending in /docs/guide.pdf the local path becomes the external storage
            // download directory plus guide.pdf.
            String[] strings = urlStr.split("/");
            String path = strings[strings.length - 1];
            //path，path就是文件名

            path = sdpath + path;
            //path是文件本地地址 + 文件名
            if (!isInsideDir(new File(sdpath), new File(path))) {
                throw new IOException("Invalid file name: " + strings[strings.length - 1]);
            }
            // An existing file of that name is reused as it is, without any request.
            boolean isfileex = fileIsExists(path);
            if (!isfileex) {
                // The app.server setting (ServerInterceptor) applies to this raw download too.
                URL url = ServerInterceptor.rewrite(HttpUrl.get(urlStr)).url();
                // 在Android中要打开一个URL地址的Connection是不能在主线程中操作的，
                // 所以在另一个线程中处理就行了
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5 * 1000);
                //设置连接超时时间为5000毫秒
                if (urlConnection.getResponseCode() == 200) {
                    //这里通过返回码判断是否正确的返回信息
                    int length = urlConnection.getContentLength();
                    //获取文件大小
                    InputStream inputStream = urlConnection.getInputStream();
                    //获取返回的文件流

                    files = new File(path);
                    //创建文件；先写入 .part，读完整后才改名，中断的下载不会留下同名文件
                    File part = new File(path + ".part");
                    FileOutputStream os = new FileOutputStream(part);
                    byte[] buf = new byte[1024];
                    //创建写入的文件流 , 并创建长度为1024的buf，用来临时存放获取的内容
                    int end;
                    while ((end = inputStream.read(buf)) != -1) {
                        //读到末尾返回值为-1
                        os.write(buf, 0, end);
                        //循环写入文件。
                    }
                    os.flush();
                    os.close();
                    inputStream.close();
                    part.renameTo(files);
                    Log.e("file---->>>>", files.getPath());
                    Log.e("file---->>>>", path);
                    // Posted only after the rename, so filesNew never refers to the .part file.
                    myHandler.sendEmptyMessage(1122);

                }
            } else {
                // The existing file is announced the same way as a new download, so a tap on that
                // banner finds it after one round through the handler.
                files = new File(path);
                Log.e("file---->>>>", files.toString());
                myHandler.sendEmptyMessage(1122);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //判断文件是否位于指定目录内
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Compares canonical paths, so .. segments and symbolic links are resolved first. The
        // appended separator stops a sibling such as download2 from matching download, and the
        // directory itself does not count as inside.
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    //判断文件是否存在
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

    }
}
