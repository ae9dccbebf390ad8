/*
 * Static helpers shared across screens: device and network queries, file and string formatting,
 * grade and medal resources, regrouping of comment lists, and network calls for scores, version
 * checks and third-party sign-in. The grade lookups share the GRADE_ arrays by index. The three
 * sign-in helpers share thirdLogin, which delivers its result through EventBus rather than a
 * return value.
 */
package com.velvalix.myapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.callback.FileCallback;
import com.obtemex.utils.net.bean.BaseBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.CommentListBean;
import com.velvalix.myapp.bean.DiscussBean;
import com.velvalix.myapp.bean.EventMsg;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.bean.UpdateBean;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import id.zelory.compressor.Compressor;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 工具类：网络、文件、尺寸、积分、第三方登录、版本更新
 */
public class Utils {

    /**
     * 当前连接是否为 WiFi
     */
    public static boolean isWifi(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns true only for an active, connected network of WiFi type; no connectivity
        // service, no active network, or mobile data all give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 只用于打印请求日志：url?k=v&…，token 以 *** 代替
     */
    public static String getRequest(String url, Map<String, String> map) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (map != null && !map.isEmpty()) {
            sb.append("?");
            boolean first = true;
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (!first) sb.append("&");
                first = false;
                // Only the key exactly "token" is masked. For example, vid=7 and token=x log as
                // url?vid=7&token=***, in the map's iteration order.
                sb.append(e.getKey()).append("=").append("token".equals(e.getKey()) ? "***" : e.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * 创建 Constants.pathFile 与 Constants.pathMedia
     */
    public static void creatMkdir() {
        File file = new File(Constants.pathFile);
        // mkdirs also creates missing parents, and the exists check skips directories that are
        // already there.
        if (!file.exists()) file.mkdirs();
        File media = new File(Constants.pathMedia);
        if (!media.exists()) media.mkdirs();
    }

    /**
     * 把话题正文包成一个完整的本地网页
     */
    public static String getHtmlText(String title, String html) {
        // The viewport meta sizes the page to the device width, and the img rule shrinks wide
        // images to fit; a null title or body becomes empty.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + (title == null ? "" : title) + "</title>"
                + "<style>img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * 路径中的文件名，不含扩展名
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole, and
        // "/a/b/c.tar.gz" gives "c.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 文件字节数，文件不存在时为 0
     */
    public static int getFileSize(String path) {
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path);
        // A directory or a missing path gives 0, since isFile is false for both.
        return file.isFile() ? (int) file.length() : 0;
    }

    /**
     * 字符串转 int，空或非数字为 0
     */
    public static int getInt(String s) {
        if (TextUtils.isEmpty(s)) return 0;
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or "abc"
            // throws and gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showToast(Context context, String msg) {
        if (context == null || msg == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5, which gives 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置宽高，0 表示保持原值
     */
    public static void setLayoutParams(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet in a layout has no params; the new params start at WRAP_CONTENT for any
        // dimension the caller leaves at 0.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Since 0 means keep, this method cannot set a size of 0, while MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) pass through.
        if (width != 0) lp.width = width;
        if (height != 0) lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * 用逗号连接，如 [a.jpg, b.jpg] → "a.jpg,b.jpg"
     */
    public static String getListStr(List<String> list) {
        if (list == null) return "";
        return TextUtils.join(",", list);
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 下载百分比，如 (50, 200) → "25%"
     */
    public static String getFilePercentage(int soFar, int total) {
        if (total <= 0) return "0%";
        // The 100L literal makes the product a long, so 30,000,000 × 100 does not overflow before
        // the division.
        return (int) (soFar * 100L / total) + "%";
    }

    /**
     * 视频的观看进度（取自本地保存的播放位置）
     */
    public static String getProgress(String vid) {
        long time = DbManager.queryTime(vid);
        // A stored time of 0 or less reads as not watched. For example, 125,000 ms is 125 s and
        // shows 02:05.
        if (time <= 0) return "未观看";
        long seconds = time / 1000;
        return String.format(Locale.CHINA, "观看至 %02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 称号与积分下限，顺序同积分规则页“积分等级设置”
     */
    private static final String[] GRADE_TITLES = {"量子浪客", "量子剑心", "量子名士", "量子大师", "量子巨匠", "量子传奇"};
    /**
     * The three arrays line up by index: entry i holds one grade's title, its minimum score and
     * its icon.
     */
    private static final int[] GRADE_SCORES = {0, 50, 200, 400, 600, 3000};
    private static final int[] GRADE_ICONS = {R.drawable.ic_class1, R.drawable.ic_class2, R.drawable.ic_class3,
            R.drawable.ic_class4, R.drawable.ic_class5, R.drawable.ic_class6};

    /**
     * 当前用户按积分得到的等级图标
     */
    public static int getGradeIcon() {
        LoginBean bean = User.init().getBean();
        int score = bean == null ? 0 : getInt(bean.score);
        int index = 0;
        for (int i = 0; i < GRADE_SCORES.length; i++) {
            // Scores ascend, so the last threshold reached wins: 450 points passes 0, 50, 200 and
            // 400 and gives index 3. A missing user or an unparsable score counts as 0, the first
            // grade.
            if (score >= GRADE_SCORES[i]) index = i;
        }
        return GRADE_ICONS[index];
    }

    /**
     * 称号对应的等级图标，未知称号为第一级
     */
    public static int getGradeIcon(String userTitle) {
        for (int i = 0; i < GRADE_TITLES.length; i++) {
            // Titles must match exactly; null or an unlisted title falls through to the first
            // icon.
            if (GRADE_TITLES[i].equals(userTitle)) return GRADE_ICONS[i];
        }
        return GRADE_ICONS[0];
    }

    /**
     * 六枚勋章，每行 {未达到, 可兑换, 已拥有}：分子、原子、中子、质子、夸克、量子
     */
    public static List<int[]> getMedals() {
        List<int[]> list = new ArrayList<>();
        list.add(new int[]{R.drawable.ic_fenzi_0, R.drawable.ic_fenzi_1, R.drawable.ic_fenzi_2});
        list.add(new int[]{R.drawable.ic_yuanzi_0, R.drawable.ic_yuanzi_1, R.drawable.ic_yuanzi_2});
        list.add(new int[]{R.drawable.ic_zhong_0, R.drawable.ic_zhong_1, R.drawable.ic_zhong_2});
        list.add(new int[]{R.drawable.ic_zhizi_0, R.drawable.ic_zhizi_1, R.drawable.ic_zhizi_2});
        list.add(new int[]{R.drawable.ic_kuake_0, R.drawable.ic_kuake_1, R.drawable.ic_kuake_2});
        // 融合后 MedalFragment 直接显示 ic_proton1，故量子勋“已拥有”即 ic_proton1
        list.add(new int[]{R.drawable.ic_liangzi_0, R.drawable.ic_liangzi_1, R.drawable.ic_proton1});
        return list;
    }

    /**
     * 评论列表整理成两级：一级评论（parentid 为空或 "0"）保留，其下各层回复按顺序收进它的 replyList。
     * 回复按 id 去重，同一列表再次整理结果不变。
     */
    public static List<CommentListBean> getSecondReplay(List<CommentListBean> list) {
        List<CommentListBean> result = new ArrayList<>();
        if (list == null) return result;
        // LinkedHashMap keeps top-level comments in input order, which becomes the order of
        // result.
        Map<String, CommentListBean> top = new LinkedHashMap<>();
        Map<String, String> parentOf = new HashMap<>();
        for (CommentListBean bean : list) {
            if (isTop(bean)) {
                top.put(String.valueOf(bean.id), bean);
            } else {
                // Maps each reply's id to its parentid, so a reply nested several levels deep can
                // be walked up to its top comment.
                parentOf.put(String.valueOf(bean.id), bean.parentid);
            }
        }
        Map<String, Set<String>> seen = new HashMap<>();
        for (CommentListBean bean : top.values()) {
            List<DiscussBean> replies = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            // Replies already inside a top comment's replyList are flattened at every depth and
            // their ids recorded, so running the method again on a grouped list adds nothing
            // twice.
            collect(bean.replyList, replies, ids);
            bean.replyList = replies;
            seen.put(String.valueOf(bean.id), ids);
            result.add(bean);
        }
        for (CommentListBean bean : list) {
            if (isTop(bean)) continue;
            // 沿 parentid 向上找到所属的一级评论
            String p = bean.parentid;
            int guard = 0;
            // guard caps the walk at list.size() steps, so a cycle of parentids cannot loop
            // forever. For example, reply 9 has parent 5 and 5 has parent 2, which is top-level,
            // so one lookup reaches 2.
            while (p != null && !top.containsKey(p) && guard++ < list.size()) {
                p = parentOf.get(p);
            }
            CommentListBean root = p == null ? null : top.get(p);
            // A reply whose chain never reaches a top comment, or runs past the guard, is kept as
            // its own entry in result, after the top comments.
            if (root == null) {
                result.add(bean);
                continue;
            }
            Set<String> ids = seen.get(p);
            DiscussBean d = toDiscuss(bean);
            // Only a new id is appended; the reply's own nested replies are then flattened into
            // the same list.
            if (ids.add(d.id)) root.replyList.add(d);
            collect(bean.replyList, root.replyList, ids);
        }
        return result;
    }

    private static boolean isTop(CommentListBean bean) {
        return TextUtils.isEmpty(bean.parentid) || "0".equals(bean.parentid);
    }

    private static void collect(List<DiscussBean> from, List<DiscussBean> to, Set<String> ids) {
        if (from == null) return;
        for (DiscussBean d : from) {
            // Entries with a null id are always appended, since they cannot be checked for
            // duplicates. The recursion flattens every depth into one list in depth-first order.
            if (d.id == null || ids.add(d.id)) to.add(d);
            collect(d.replyList, to, ids);
        }
    }

    private static DiscussBean toDiscuss(CommentListBean c) {
        DiscussBean d = new DiscussBean();
        d.repdusername = c.repdusername;
        d.userid = c.userid;
        d.content = c.content;
        d.addtime = c.addtime;
        d.applystatus = c.applystatus;
        d.repdcontent = c.repdcontent;
        d.username = c.username;
        d.approvalcount = c.approvalcount;
        d.userface = c.userface;
        d.repduserid = c.repduserid;
        // getInt turns a parentid that is not numeric into 0.
        d.parentid = getInt(c.parentid);
        d.pids = c.pids;
        d.repduserface = c.repduserface;
        d.id = String.valueOf(c.id);
        return d;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 微信用户信息（JSON 字符串）转成请求参数
     */
    public static HashMap<String, String> getWeChatInfo(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        JSONObject jo = JSONObject.parseObject(json);
        if (jo == null) return map;
        for (Map.Entry<String, Object> e : jo.entrySet()) {
            // Null values become "", and numbers or nested objects become their string form, so
            // {"sex":1} gives "1".
            map.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return map;
    }

    /**
     * 输入过滤：不允许表情符号
     */
    public static InputFilter getInputFilter() {
        return new InputFilter() {
            final Pattern emoji = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (emoji.matcher(source).find()) {
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * 权限被拒时提示，并可去应用设置页打开
     */
    public static void openPermissions(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    // NEW_TASK lets the settings page open even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 移动网络下载前的确认框，按钮由调用方设置
     */
    public static AlertDialog.Builder showNormalDialog(Activity activity, String title) {
        // The builder is returned unshown, so the caller adds its buttons and calls show.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("当前为移动网络，是否继续下载？");
    }

    /**
     * 在后台压缩图片到 Constants.pathMedia，主线程回调压缩后的路径；压缩失败时回调原路径
     */
    public static void initCompressorRxJava(String path, Context context, FileCallback callback) {
        // The destination directory must exist before Compressor writes into it.
        creatMkdir();
        // Results are handed back through this main-looper Handler, so callback.result runs on the
        // main thread.
        Handler main = new Handler(Looper.getMainLooper());
        // Compression runs on the io scheduler, and the output gets a new name with a "c_" prefix
        // and a millisecond time, so photo.jpg becomes c_<millis>_photo.jpg. On error the original
        // path is passed back instead, so the caller gets exactly one result either way.
        new Compressor(context)
                .setMaxWidth(1280)
                .setMaxHeight(1280)
                .setQuality(80)
                .setDestinationDirectoryPath(Constants.pathMedia)
                .compressToFileAsFlowable(new File(path), "c_" + System.currentTimeMillis() + "_" + new File(path).getName())
                .subscribeOn(Schedulers.io())
                .subscribe(file -> main.post(() -> callback.result(file.getAbsolutePath())),
                        throwable -> main.post(() -> callback.result(path)));
    }
    /**
     * 分享后加积分：type 10 课程分享，11 有礼推荐
     */
    public static void addScore(Activity activity, int type) {
        // Both callbacks are empty, so the outcome is neither shown nor retried.
        RequestPost.init()
                .url(Constants.URL_ADD_JIFEN)
                .param("type", String.valueOf(type))
                .callBack(new StrCallback() {
                    @Override
                    public void success(String content) {
                    }

                    @Override
                    public void failed(BaseBean bean) {
                    }
                });
    }

    /**
     * 学习记录（看视频得积分）：isOver 为 true 表示看完，time 为播放位置（毫秒）
     */
    public static void addVedioScore(Activity activity, String vid, boolean isOver, String title, String time) {
        // complete is "1" for a finished video and "0" for a partial watch, and time is sent as
        // the caller gives it.
        RequestPost.init()
                .url(Constants.URL_VEDIOSEE_INFO)
                .param("vid", vid)
                .param("complete", isOver ? "1" : "0")
                .param("title", title)
                .param("time", time)
                .callBack(new StrCallback() {
                    @Override
                    public void success(String content) {
                    }

                    @Override
                    public void failed(BaseBean bean) {
                    }
                });
    }

    /**
     * 检查新版本：有新版本时交给 AppUpdate 弹框下载，否则提示已是最新
     */
    public static void checkUpdate(Activity activity) {
        RequestPost.init()
                .url(Constants.URL_UPDATE)
                .param("keyname", "Android")
                .param("version", Constants.VERSION)
                .callBack(new BeanCallback<UpdateBean>(activity, true) {
                    @Override
                    public void success(@NonNull UpdateBean updateBean) {
                        // A forced update also starts the download, and forceUpd is passed on to
                        // setForcedUpgrade.
                        if (updateBean.forceUpd || updateBean.needUpd) {
                            String content = "";
                            if (updateBean.updDesc != null) {
                                for (int i = 0; i < updateBean.updDesc.length; i++) {
                                    // Notes are numbered one per line, so ["Fix", "New"] gives
                                    // "1:Fix\n2:New\n".
                                    content = content + (i + 1) + ":" + updateBean.updDesc[i] + "\n";
                                }
                            }
                            UpdateConfiguration configuration = new UpdateConfiguration()
                                    .setJumpInstallPage(true)
                                    .setShowBgdToast(true)
                                    .setForcedUpgrade(updateBean.forceUpd);
                            DownloadManager.getInstance(activity)
                                    .setApkName("appupdate.apk")
                                    .setApkUrl(updateBean.updUrl)
                                    .setSmallIcon(R.drawable.iconlogo)
                                    .setShowNewerToast(true)
                                    .setConfiguration(configuration)
                                    .setApkVersionCode(2)
                                    .setApkVersionName(updateBean.lastVersion)
                                    .setAuthorities(activity.getPackageName())
                                    .setApkDescription(content)
                                    .download();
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

    /**
     * 微信登录/绑定：结果以 EventMsg(1, 参数) 发出
     */
    public static void goToWechat(Activity activity) {
        // Each platform pairs an EventMsg code with an appType: WeChat is 1 with "2", Sina Weibo
        // is 2 with "3", and QQ is 3 with "1".
        thirdLogin(activity, SHARE_MEDIA.WEIXIN, 1, "2");
    }

    /**
     * QQ 登录/绑定：结果以 EventMsg(3, 参数) 发出
     */
    public static void goToQQ(Activity activity) {
        thirdLogin(activity, SHARE_MEDIA.QQ, 3, "1");
    }

    /**
     * 新浪微博登录/绑定：结果以 EventMsg(2, 参数) 发出
     */
    public static void goToSinaWeibo(Activity activity) {
        thirdLogin(activity, SHARE_MEDIA.SINA, 2, "3");
    }

    /**
     * 向分享 SDK 取平台用户信息；参数为平台返回的各项（uid、name 等）加 appType（1 QQ，2 微信，3 微博），
     * 由 LoginActivity（loginByThird）或 AccountBindActivity（绑定）接收
     */
    private static void thirdLogin(Activity activity, SHARE_MEDIA platform, int errorCode, String appType) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                HashMap<String, String> map = new HashMap<>();
                // The platform's fields are copied and appType is added on top, replacing any
                // field of that name; null data still posts a map holding only appType.
                if (data != null) map.putAll(data);
                map.put("appType", appType);
                // The result leaves only through EventBus, so it reaches only screens registered
                // for EventMsg.
                EventBus.getDefault().post(new EventMsg(errorCode, map));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                showToast(activity, "授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                showToast(activity, "取消授权");
            }
        });
    }
}
