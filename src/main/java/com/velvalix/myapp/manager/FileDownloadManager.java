/*
 * Runs file downloads through the FileDownloader library and mirrors each task's state into
 * DownloadEntry rows looked up by URL. init must run first to configure the library. saveDB or
 * downloadUrl then enqueue a task, and the listener created for each call is cached by URL so
 * startTask can resume it. Listener callbacks feed the db methods, which write status 1 on
 * progress, 2 on pause, 3 on completion and 4 on error. Completion and error also post a
 * DownloadEvent. Finished files under 1024 bytes are deleted and fetched again.
 */
package com.velvalix.myapp.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.obtemex.utils.net.ServerConnectionCreator;
import com.velvalix.myapp.bean.DownloadEvent;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadManager {

    /**
     * Holds the last whole percent written to the database for each URL, as a string. It is
     * created lazily and touched only inside the synchronized dbProgress.
     */
    private static Map<String, String> map;

    /**
     * Must be called before any other method here, since they all go through
     * FileDownloader.getImpl(). Both timeouts are in milliseconds.
     */
    public static void init(Application app) {
        FileDownloader.setupOnApplicationOnCreate(app)
                // The creator follows the app.server setting, as the app's other HTTP does.
                .connectionCreator(new ServerConnectionCreator(new FileDownloadUrlConnection
                        .Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();

        // At most three tasks download at once. downloadUrl starts its queues in parallel mode, so
        // further tasks wait for a free network thread.
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);
    }

    /**
     * Holds the listener from the most recent downloadUrl call for each URL, so a second download
     * of the same URL replaces the earlier entry. Nothing in this class ever removes entries, not
     * even delTask or delAllTask.
     */
    private static HashMap<String, FileDownloadListener> listeners;


    /**
     * Returns null for an empty URL or before the first addListener call. startTask treats null as
     * having no live listener and starts a fresh download.
     */
    private static synchronized FileDownloadListener querryUrl(String url) {
        if (!TextUtils.isEmpty(url) && listeners != null) {
            return listeners.get(url);
        }
        return null;
    }

    private static synchronized void addListener(String url, FileDownloadListener listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }

        listeners.put(url, listener);
    }


    /**
     * Starts a download and records it, keyed by URL. With no row, it inserts one whose file path
     * matches the path downloadUrl builds. With a row, it downloads again only when the status is
     * 4 or 0, so rows at any other status are left alone.
     */
    public void saveDB(String url, String fileName, String title, int vid, String imgUrl) {
        //保存到数据库
        DownloadEntry downloadEntry = DbManager.querryOneDownload(url);
        if (downloadEntry == null) {
            DownloadEntry entry = new DownloadEntry();
            entry.setUrl(url);
            entry.setFilePath(Constants.pathFile + "/" + fileName);
            entry.setTitle(title);

            // A bare image name such as "a.jpg" is prefixed with the media base. Full http or
            // https addresses and empty values are stored unchanged.
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
                imgUrl = "https://media.example/files/" + imgUrl;
            }

            entry.setIcon(imgUrl);
            // Stores the task id returned by the library so later pause, delete and progress calls
            // can target it.
            entry.setDownId(downloadUrl(url, fileName));
            entry.setVid(vid);
            DbManager.insertItem(entry);
            log("发起下载 url=" + entry.getUrl() + ";id=" + entry.getDownId() + ";title=" + entry.getTitle() + ";id=" + entry.getVid());
        } else {
            //出错(4)或状态为0时才能再次下载
            if (downloadEntry.getStatus() == 4 || downloadEntry.getStatus() == 0) {
                downloadEntry.setDownId(downloadUrl(url, fileName));
                //更新
                DbManager.updateItem(downloadEntry);
                log("发起下载 数据库有内容 url=" + downloadEntry.getUrl() + ";id=" + downloadEntry.getDownId() + ";title=" + downloadEntry.getTitle() + ";id=" + downloadEntry.getVid());
            }
        }
    }

    /**
     * 当前下载进度
     */
    public static long getSoFar(int downId) {
        return FileDownloader.getImpl().getSoFar(downId);
    }

    /**
     * 总大小下载进度
     */
    public static long getTotal(int downId) {
        return FileDownloader.getImpl().getTotal(downId);
    }


    //filePath 是目录下文件名，不是绝对路径
    public static int downloadUrl(String url, String filePath) {
        //多任务下载
        FileDownloadListener queueTarget = getQueueTarget();
        // Each call builds a fresh listener and enqueues the task on it alone, so starting that
        // listener's queue runs just this task. The tag holds the URL, which dbCompleted reads
        // back.
        final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(Constants.pathFile + "/" + filePath, false) //文件路径
                .setCallbackProgressTimes(500)
                .setListener(queueTarget);
        task.asInQueueTask().enqueue();
        // Listener callbacks run on the download thread instead of being posted to the main
        // thread, so callbacks from up to three tasks can overlap. The shared maps are only
        // touched in synchronized methods.
        task.setSyncCallback(true);
        task.setTag(url);
        // The false argument asks for parallel rather than serial execution of the tasks bound to
        // queueTarget.
        FileDownloader.getImpl().start(queueTarget, false);
        //网址做为标签，返回downId
        int downId = task.getId();
        addListener(url, queueTarget);
        return downId;
    }

    /**
     * 暂停
     */
    public static void pauseTask(int taskId) {
        log("暂停 id=" + taskId);
        // For a running task, the library then calls the listener's paused callback, which records
        // status 2 through dbPaused.
        FileDownloader.getImpl().pause(taskId);
    }

    public static void pauseAllTask() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * 根据url继续下载
     */
    public static void startTask(String url, String path) {
        //继续下载
        FileDownloadListener listener = querryUrl(url);
        // Here path is a full file path. The in-memory branch uses it as is, while the fallback
        // keeps only its name and lets downloadUrl place it under Constants.pathFile.
        if (listener == null) {
            //从数据库查询下载实体
            DownloadEntry downloadEntry = DbManager.querryOneDownload(url);
            // With no listener in memory, the row is used if it exists. The file is then named
            // "<vid>.mp4", as saveDB named it; otherwise after the path's name plus ".mp4".
            String tempUrl = downloadEntry != null ? downloadEntry.getUrl() : url;
            String tempFileName = downloadEntry != null ? downloadEntry.getVid() + ".mp4" : (Utils.getFileName(path) + ".mp4");
            downloadUrl(tempUrl, tempFileName);
            log("再次开始失败-重新下载" + path);
        } else {
            //判断暂停或者start
            boolean isStart = FileDownloader.getImpl().start(listener, false);
            // start returns false when no queued task is bound to the listener. In that case a new
            // task for the same URL and path is created with forced re-download, reusing the
            // cached listener so the db callbacks still fire.
            if (isStart) {
                log("再次开始成功" + path);
            } else {
                //重新设置下listener和setPath
                FileDownloader.getImpl().create(url)
                        .setPath(path, false) //文件路径
                        .setCallbackProgressTimes(500)
                        .setListener(listener)
                        .setForceReDownload(true)
                        .setTag(url)
                        .start();

                log("再次开始失败" + path);
            }
        }

    }


    /**
     * 删除任务
     */
    public static void delTask(int taskId, String path) {
        //清除
        log("删除文件ID=" + taskId + ";路径文件：" + path);

        // Drops the library's record of the task. The deletes below remove the final file and its
        // temp files from disk. The DownloadEntry row is not touched here.
        FileDownloader.getImpl().clear(taskId, path);

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // For a final path "/x/1.mp4" this also removes "/x/1.mp4.temp". A path that already ends
        // in .temp gets no extra suffix.
        if (!path.endsWith(".temp")) {
            File fileTemp = new File(path + ".temp");
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
        }


        File fileHis = new File(FileDownloadUtils.getTempPath(path));
        // File.delete returns false rather than throwing when the file is missing, so the missing
        // exists check does no harm.
        fileHis.delete();
    }

    /**
     * 删除所有任务
     */
    public static void delAllTask() {
        //清除
        FileDownloader.getImpl().clearAllTaskData();
        // Unlike delTask, this method deletes no files itself.
        DbManager.deleteIdAll(null);
    }



    /**
     * Every callback logs. progress, blockComplete, completed, paused and error also update the
     * stored row through the matching db method.
     */
    private static FileDownloadListener getQueueTarget() {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("FileDownloadListener", "pending taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.e("FileDownloadListener", "connected taskId:" + task.getId() + ",etag:" + etag + ",isContinue:" + isContinue + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("FileDownloadListener", "progress taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes + ",speed:" + task.getSpeed());

                dbProgress(task, soFarBytes, totalBytes);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Log.e("FileDownloadListener", "blockComplete 发现重复下载的数据 taskId:" + task.getId() + ",filePath:"
                        + task.getPath() + ",fileName:" + task.getFilename() + ",speed:" + task.getSpeed() + ",isReuse:" + task.isReusedOldFile());

                dbBlockComplete(task);

            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                Log.e("FileDownloadListener", "retry taskId:" + task.getId() + ",filePath:" + task.getPath() + ",fileName:" + task.getFilename() + ",ex=" + ex.getMessage());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.e("FileDownloadListener", "completed taskId:" + task.getId() + ",isReuse:" + task.isReusedOldFile());

                dbCompleted(task);

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e("FileDownloadListener", "paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);

                dbPaused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.e("FileDownloadListener", "error taskId:" + task.getId() + ",e:" + e.getLocalizedMessage());

                dbError(task, e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.e("FileDownloadListener", "warn taskId:" + task.getId());
            }
        };
    }




    private static synchronized void dbProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        String url = task.getUrl();
        if (map == null) {
            map = new HashMap<>();
        }
        if (!TextUtils.isEmpty(url)) {
            String lastPercent = map.get(url);
            // Multiplying by 100L widens to long first, since 30,000,000 bytes times 100 would
            // overflow int. Example: 5,242,880 of 10,485,760 bytes gives 50.
            int percent = (int) (soFarBytes * 100L / totalBytes);

            // Compares as strings, so the null entry for a new URL always differs. With up to 500
            // progress callbacks per task, this caps database writes at about one per whole
            // percent.
            if (!TextUtils.equals(lastPercent, percent + "")) {//只在整数百分比变化时写数据库
                DownloadEntry downloadEntry = DbManager.querryOneDownload(url);
                log("dbProgress 百分比更新，存储有效");
                if (downloadEntry != null) {
                    downloadEntry.setStatus(1);
                    downloadEntry.setSoFarBytes(soFarBytes);
                    downloadEntry.setTotalBytes(totalBytes);
                    downloadEntry.setDownId(task.getId());
                    DbManager.updateItem(downloadEntry);
                } else {
                    log("dbProgress 找不到数据库");
                }
            }
            // Stored on every callback, even when no row was found, so a missing row is logged
            // once per percent rather than once per callback.
            map.put(url, percent + "");
        } else {
            log("dbProgress  已经找不到任何信息了");
        }

    }

    /**
     * Treats a finished file under 1024 bytes as invalid: it deletes the file and starts again
     * through startTask, which finds the listener still cached for the URL. Otherwise it marks the
     * row done (status 3) and sets its progress to the total size. A row already at 3 is left as
     * is.
     */
    private static void dbBlockComplete(BaseDownloadTask task) {
        //文件小于1024字节视为无效文件，删除后重新下载
        long smallFileSize = Utils.getFileSize(task.getPath());
        if (smallFileSize < 1024) {
            String url = task.getUrl();
            String filePath = task.getPath();
            delTask(task.getId(), task.getPath());
            startTask(url, filePath);
            log("blockComplete重新下载;本地路径" + task.getPath());
        } else {
            if (!TextUtils.isEmpty(task.getUrl())) {
                DownloadEntry downloadEntry = DbManager.querryOneDownload(task.getUrl());
                if (downloadEntry != null && downloadEntry.getStatus() != 3) {
                    downloadEntry.setStatus(3);
                    downloadEntry.setDownId(task.getId());
                    downloadEntry.setSoFarBytes(downloadEntry.getTotalBytes());
                    DbManager.updateItem(downloadEntry);
                } else {
                    log("blockComplete 重新下载;数据库没有存储到数据");
                }
            } else {
                log("blockComplete 重新下载 已经找不到任何信息了");
            }
        }
    }

    private static void dbCompleted(BaseDownloadTask task) {
        // A file under 1024 bytes was deleted by dbBlockComplete and is being downloaded again;
        // that download reports its own end.
        if (Utils.getFileSize(task.getPath()) < 1024) {
            log("dbCompleted 文件无效，重新下载中" + task.getPath());
            return;
        }
        // Reads the URL from the tag set in downloadUrl or startTask rather than from getUrl.
        String oldUrl = task.getTag().toString();
        if (!TextUtils.isEmpty(oldUrl)) {
            DownloadEntry downloadEntry = DbManager.querryOneDownload(oldUrl);
            if (downloadEntry != null && downloadEntry.getStatus() != 3) {
                downloadEntry.setStatus(3);
                downloadEntry.setDownId(task.getId());
                downloadEntry.setSoFarBytes(downloadEntry.getTotalBytes());
                DbManager.updateItem(downloadEntry);
                log("dbCompleted 下载结束" + task.getId() + ";title:" + task.getPath());
            } else {
                log("dbCompleted 没有找到数据库");
            }

            // The event is posted even when the row was already done or missing. It carries an
            // empty title when there is no row.
            EventBus.getDefault().post(new DownloadEvent(3, downloadEntry == null ? "" : downloadEntry.getTitle()));
        } else {
            log("dbCompleted 没有找到下载链接");
        }
    }

    /**
     * Marks the row paused (status 2) and records the task id. soFarBytes and totalBytes are not
     * stored, so the row keeps the last values dbProgress wrote.
     */
    private static void dbPaused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        String url = task.getUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadEntry downloadEntry = DbManager.querryOneDownload(url);
            if (downloadEntry != null && downloadEntry.getStatus() != 2) {
                downloadEntry.setStatus(2);
                downloadEntry.setDownId(task.getId());
                DbManager.updateItem(downloadEntry);
                log("dbPaused 更新数据库" + downloadEntry.getDownId());
            } else {
                log("dbPaused 没有找到数据库");
            }
        } else {
            log("dbPaused 没有找到下载链接");
        }
    }

    /**
     * Marks the row failed (status 4), which lets saveDB start it again. It posts a DownloadEvent
     * with code 4 whether or not the row changed.
     */
    private static void dbError(BaseDownloadTask task, Throwable e) {
        String url = task.getUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadEntry downloadEntry = DbManager.querryOneDownload(url);

            if (downloadEntry != null && downloadEntry.getStatus() != 4) {
                downloadEntry.setStatus(4);
                downloadEntry.setDownId(task.getId());
                DbManager.updateItem(downloadEntry);
            } else {
                log("dbError 没有找到数据库");
            }

            EventBus.getDefault().post(new DownloadEvent(4, downloadEntry == null ? "" : downloadEntry.getTitle()));

        } else {
            log("dbError 没有找到下载链接");
        }
    }

    /**
     * Sends every message from this class to Logcat at error level, under one tag and prefix.
     */
    private static void log(String s) {
        Log.e("fileDownLoadManager", "日志：" + s);
    }


}
