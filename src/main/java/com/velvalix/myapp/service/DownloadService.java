/*
 * Downloads videos in the background. The static startDownload runs on the caller's side: it
 * rejects an id already in the shared map, checks the 4G switch and WiFi, then starts the service,
 * whose worker thread handles each intent in getParams. There the old file is removed,
 * FileDownloadManager records the entry, and the system DownloadManager takes the request, whose
 * id then replaces the marker in the map. saveDB and queryJSONObject keep a title-keyed JSON list
 * in shared preferences.
 */
package com.velvalix.myapp.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtemex.utils.SPUtil;
import com.obtemex.utils.ToastUtil;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.manager.DbManager;
import com.velvalix.myapp.manager.FileDownloadManager;
import com.velvalix.myapp.manager.SwitchManager;
import com.velvalix.myapp.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends IntentService {

    /**
     * Maps a video id to itself while a start is pending, then to the system download id as text.
     * Within this class an entry is removed only when a start is refused off WiFi, so later taps
     * on a started id get the already-started toast for the life of the process.
     */
    private static Map<String, String> map = Collections.synchronizedMap(new HashMap<>());


    private String TAG = "DownloadService";

    private LocalBroadcastManager mLocalBroadcastManager;

    public static final String BROADCAST_ACTION = "com.example.android.threadsample.BROADCAST";

    public static final String EXTENDED_DATA_STATUS = "com.example.android.threadsample.STATUS";
    public static final String fileDir = Constants.pathFile;
    /**
     * Created lazily on the first handled intent and reused while this service instance lives.
     */
    private FileDownloadManager manager;//保存数据库

    private static final String VIDEO_URL = "VIDEO_URL";
    private static final String VIDEO_NAME = "VIDEO_NAME";
    private static final String VIDEO_ID = "VIDEO_ID";
    private static final String VIDEO_IMG = "VIDEO_IMG";

    /**
     * Example: id "7" not in the map, 4G switch off, on mobile data: "7" is put, then removed with
     * the not-on-WiFi toast, and the service is not started.
     */
    public static void startDownload(Activity activity, String url, String name, String id, String img) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra(VIDEO_NAME, name);
        intent.putExtra(VIDEO_ID, id);
        intent.putExtra(VIDEO_IMG, img);
        intent.putExtra(VIDEO_URL, url);
        String state = map.get(id);
        Utils.creatMkdir();
        if (TextUtils.isEmpty(state)) {
            // The id is marked before the network check and unmarked when refused off WiFi, so a
            // later tap can start it.
            map.put(id, id);
            if (SwitchManager.getG4()) {
                activity.startService(intent);
            } else {
                if (Utils.isWifi(activity)) {
                    activity.startService(intent);
                } else {
                    Toast.makeText(activity, "当前不在WiFi环境", Toast.LENGTH_SHORT).show();
                    map.remove(id);
                }
            }
        } else {
            Toast.makeText(activity, "已经开始下载", Toast.LENGTH_SHORT).show();
        }
    }


    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getParams(intent);
    }


    void getParams(Intent intent) {
        String video_url = intent.getStringExtra(VIDEO_URL);
        String video_name = intent.getStringExtra(VIDEO_NAME);
        String video_id = intent.getStringExtra(VIDEO_ID);
        String video_img = intent.getStringExtra(VIDEO_IMG);
        // An intent without a URL does nothing, and its id stays marked in the map.
        if (!TextUtils.isEmpty(video_url)) {
            try {
                // A finished download (status 3) is kept: saveDB does not fetch it again.
                DownloadEntry old = DbManager.querryOneDownload(video_url);
                // Example: no stored row, or a row with any status other than 3, deletes
                // "<fileDir>/<id>.mp4" before the download restarts.
                if (old == null || old.getStatus() != 3)
                    delFile(fileDir + "/" + video_id + ".mp4");//下载前先删除同名的文件
                if (manager == null) {
                    manager = new FileDownloadManager();
                }
                int vid = Utils.getInt(video_id);
                // The app's own copy is started first: the system request below throws where the
                // "xiaolong" folder is refused (not a standard directory on API 29+).
                manager.saveDB(video_url, video_id + ".mp4", video_name, vid, video_img);
                // The returned system id is what replaces the id-to-itself marker in the map.
                long id = startDownload(video_url, video_name, video_id);
                //保存数据
                map.put(video_id, id + "");
            } catch (Exception e) {
                // If saveDB or the enqueue throws, the map keeps the id-to-itself marker, so later
                // taps for this id get the already-started toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id DownloadManager assigns to the queued request.
     */
    long startDownload(String url, String name, String id) {
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir("xiaolong", id + ".mp4");//设置存储路径
        // With the 4G switch on, the request is bound to the network in use now: WiFi only on
        // WiFi, mobile only otherwise. With it off only WiFi is allowed, so off WiFi the download
        // waits and the toast warns.
        if (SwitchManager.getG4()) {
            if (Utils.isWifi(this)) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            } else {
                Toast.makeText(this, "正在使用手机网络下载", Toast.LENGTH_LONG).show();
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
            }
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            if (!Utils.isWifi(this)) {
                Toast.makeText(this, "网络条件差", Toast.LENGTH_LONG).show();
            }
        }
        request.setAllowedOverRoaming(true);//在漫游时是否允许
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(name);
        request.setDescription("视频正在下载");
        // This later call sets roaming back to false, the value the request carries.
        request.setAllowedOverRoaming(false);//是否允许漫游
        return manager.enqueue(request);
    }


    /**
     * Re-queries the given id until its status is successful or failed; paused, pending and
     * running each show a toast and query again. Only success sends the local broadcast carrying
     * the id under EXTENDED_DATA_STATUS.
     */
    void queryDownload(long id) throws Exception {

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Creates an Intent for broadcasting status
        Intent localIntent = new Intent(BROADCAST_ACTION);
        localIntent.putExtra(EXTENDED_DATA_STATUS, id);

        boolean isLoading = true;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        while (isLoading) {
            // Gets a Cursor
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        ToastUtil.showToast("下载暂停");
                        break;

                    case DownloadManager.STATUS_PENDING:
                        ToastUtil.showToast("下载延迟");
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        ToastUtil.showToast("当前视频正在下载");
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        isLoading = false;
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                        mLocalBroadcastManager.sendBroadcast(localIntent);
                        break;

                    case DownloadManager.STATUS_FAILED:
                        isLoading = false;
                        ToastUtil.showToast("下载失败");
                        break;
                }
            }
            // Closed on every pass, including when moveToFirst finds no row.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes path only when fileDir already exists; when it is missing the folder is created
     * instead, since no file can be in it yet. The path is expected to lie inside fileDir.
     */
    void delFile(String path) {
        File dir = new File(fileDir);
        if (dir.exists()) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } else {
            dir.mkdirs();
        }
    }

    /**
     * Appends one title, file, icon and id object to the JSON array under the "db" preference
     * unless an entry with the same title is there. Example: stored [{"title":"a"}], title "a"
     * returns without writing; title "b" stores a two-element array.
     */
    void saveDB(String url, String title, long id, String icon) {
        String db = SPUtil.getString("db", "");
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(db)) {
            array = JSONArray.parseArray(db);
            int exist = queryJSONObject(array, title);
            if (exist > -1) {
                return;
            }
        }
        JSONObject obj = new JSONObject();
        obj.put("title", title);
        obj.put("file", url);
        obj.put("icon", icon);
        obj.put("id", id);
        array.add(obj);
        SPUtil.putString("db", array.toJSONString());
    }

    /**
     * Returns the first index whose title equals name, or -1; TextUtils.equals treats two nulls as
     * equal, so a null name matches an entry without a title.
     */
    int queryJSONObject(JSONArray array, String name) {
        for (int i = 0; i < array.size(); i++) {
            if (TextUtils.equals(name, array.getJSONObject(i).getString("title"))) {
                return i;
            }
        }
        return -1;
    }

}
