/*
 * Static access to download records stored through a greenDAO DownloadEntryDao, plus a per-video
 * time map kept as JSON in SPUtil. createDb must run first; until then dao is null, the write
 * methods do nothing, and the queries return an empty list or null. Database exceptions are caught
 * and logged instead of thrown. getAllDownload loads every record and corrects its status and byte
 * counts in memory from FileDownloadManager's live progress and the file size on disk, without
 * saving the changes.
 */
package com.velvalix.myapp.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.SPUtil;
import com.velvalix.myapp.db.DownloadEntry;
import com.velvalix.myapp.db.dao.DaoMaster;
import com.velvalix.myapp.db.dao.DaoSession;
import com.velvalix.myapp.db.dao.DownloadEntryDao;
import com.velvalix.myapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbManager {
    private static final String TAG = "db";
    /**
     * Shared by every method; it stays null until createDb has run.
     */
    private static DownloadEntryDao dao;
    public static void createDb(Context context) {
        // Opens or creates "user.db"; greenDAO's DevOpenHelper drops and recreates all tables when
        // the schema version rises.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "user.db");
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        dao = daoSession.getDownloadEntryDao();
    }

    /**
     * A null id clears the whole table; otherwise only the row with that key is removed.
     */
    public static void deleteIdAll(Long id) {
        try {
            if (dao != null) {
                if (id == null)
                    dao.deleteAll();
                else
                    dao.deleteByKey(id);
            }
        } catch (Exception e) {
            Log.e(TAG, "删除失败" + e.getMessage());
        }
    }

    public static void insertItem(DownloadEntry entry) {
        try {
            if (dao != null)
                dao.insert(entry);
        } catch (Exception e) {
            Log.e(TAG, "插入失败" + e.getMessage());
        }
    }

    public static void updateItem(DownloadEntry entry) {
        try {
            if (dao != null) {
                // Without a key the row is matched by url. Only the progress, status and total are
                // copied into the found row, so the other fields of entry are dropped; if no row
                // matches, entry is inserted as a new row.
                if (entry.getId() == null) {//无主键id
                    DownloadEntry info = querryOneDownload(entry.getUrl());
                    if (info != null) {
                        info.setSoFarBytes(entry.getSoFarBytes());
                        info.setStatus(entry.getStatus());
                        info.setTotalBytes(entry.getTotalBytes());
                        dao.update(info);
                    } else
                        dao.insert(entry);
                } else {//有id
                    dao.update(entry);
                }

                Log.e(TAG, "更新" + entry.getTitle() + ";vid=" + entry.getVid() + ";downId" + entry.getDownId());
            }
        } catch (Exception e) {
            Log.e(TAG, "更新失败" + e.getMessage());
        }
    }

    public static List<DownloadEntry> querryDownload() {
        try {
            if (dao != null) {
                List<DownloadEntry> infos = dao.loadAll();
                return infos == null? new ArrayList<>(): infos;
            }
        } catch (Exception e) {
            Log.e(TAG, "查询失败" + e.getMessage());
        }

        return new ArrayList<>();
    }

    public static DownloadEntry querryOneDownload(String url) {
        try {
            if (dao != null) {
                // unique() throws when several rows share the url; the catch then returns null,
                // the same as no match.
                return dao.queryBuilder().where(DownloadEntryDao.Properties.Url.eq(url)).build().unique();
            }
        } catch (Exception e) {
            Log.e(TAG, "查询失败" + e.getMessage());
        }
        return null;
    }

    /**
     * 处理未知的文件状态
     */
    public static List<DownloadEntry> getAllDownload() {
        // Entries are changed in place and returned; nothing is written back to the database.
        List<DownloadEntry> entrys = querryDownload();
        if (entrys != null && !entrys.isEmpty()) {
            for (DownloadEntry entry : entrys) {
                if (entry.getStatus() == 1 || entry.getStatus() == 2) {
                    // True only for status 2 with a nonzero live total, and then the disk is not
                    // checked.
                    if (!downloadPause(entry)) {
                        // This covers status 1, and status 2 with no live total. Progress becomes
                        // the size on disk, and status becomes 3 when that equals the total. Until
                        // it completes, FileDownloader writes "<path>.temp" (sized to the total at
                        // once), so with no final file the progress stored by dbProgress is kept.
                        int fileSize = Utils.getFileSize(entry.getFilePath());
                        if (fileSize > 0) {
                            entry.setSoFarBytes(fileSize);
                            if (entry.getTotalBytes() == fileSize)
                                entry.setStatus(3);
                        }

                        log("文件下载中或暂停" + fileSize + downloadInfo(entry));
                    }
                } else {
                    // Any status other than 1 or 2 is judged from the file on disk, and only files
                    // over 1024 bytes are trusted.
                    int fileSize = Utils.getFileSize(entry.getFilePath());
                    if (fileSize > 1024) {
                        if (entry.getStatus() == 3) {
                            log("文件完成下载" + fileSize + downloadInfo(entry));
                            // A zero total takes the file size. The float cast avoids integer
                            // division, and the total cannot be 0 here. With total 10000 and
                            // fileSize 9000, the ratio is 0.9, below 0.98, so progress becomes
                            // 9000 and status becomes 1. With total 0 and fileSize 5000, the total
                            // becomes 5000, the ratio is 1, and status stays 3.
                            entry.setTotalBytes(entry.getTotalBytes() == 0 ? fileSize : entry.getTotalBytes());
                            entry.setSoFarBytes(entry.getSoFarBytes() < fileSize ? fileSize : entry.getSoFarBytes());
                            if (fileSize / (float) entry.getTotalBytes() < 0.98) {//计算出的文件大小与原大小作比较反算状态
                                entry.setSoFarBytes(fileSize);
                                entry.setStatus(1);
                            }

                        } else if (entry.getStatus() == 0) {
                            // Progress takes the larger of disk size and stored value. Status 0
                            // becomes 3 only when no total is known; otherwise it stays 0. Other
                            // statuses are left unchanged.
                            log("文件属于未知状态" + fileSize + downloadInfo(entry));
                            entry.setSoFarBytes(fileSize > entry.getSoFarBytes() ? fileSize : entry.getSoFarBytes());
                            entry.setStatus(entry.getTotalBytes() == 0 ? 3 : entry.getStatus());
                        }
                    } else {//本地文件为空或过小
                        log("本地文件没有内容 " + downloadInfo(entry));
                    }
                }
            }

            return entrys;
        }
        log("没有查询到热河数据");

        // Returned both when the table has no rows and when the dao is not set up.
        return new ArrayList<>();
    }

    /**
     * Live totals come from FileDownloadManager by downId and are cast to int, so values above
     * Integer.MAX_VALUE wrap.
     */
    private static boolean downloadPause(DownloadEntry info) {
        if (info.getStatus() == 2) {
            long total = FileDownloadManager.getTotal(info.getDownId());
            long soFar = FileDownloadManager.getSoFar(info.getDownId());
            log("文件下载中或暂停" + downloadInfo(info));
            if (total != 0) {
                info.setTotalBytes((int) total);
                // A zero live progress keeps the stored progress and does not reset it.
                if (soFar != 0)
                    info.setSoFarBytes((int) soFar);

                return true;
            }
        }

        return false;
    }

    /**
     * Queries FileDownloadManager on each call, purely to build log text.
     */
    private static String downloadInfo(DownloadEntry info) {
        return "进度：" + info.getSoFarBytes() + "；大小：" + info.getTotalBytes() + "；vid:" + info.getVid() + ";title:" + info.getTitle() + ";id:" + info.getDownId() +
                ";框架进度" + FileDownloadManager.getSoFar(info.getDownId()) + ";框架总数" + FileDownloadManager.getTotal(info.getDownId());
    }

    private static void log(String info) {
        Log.w("db_manager", "" + info);
    }

    /**
     * Cache of vid to time strings, shared by queryTime and setLookTime.
     */
    private static Map<String, String> timeMap;
    public static long queryTime(String vId) {
        // Re-reads the stored JSON on each call and replaces the cache; an empty stored string
        // keeps the previous cache.
        String timeString = SPUtil.getString(0L, "key_save_time", "");
        if (!TextUtils.isEmpty(timeString))
            timeMap = JsonUtil.toMap(timeString);

        String timeStr;
        if (timeMap != null && !TextUtils.isEmpty(timeStr = timeMap.get(vId))) {
            try {
                // For example, "12000" returns 12000, while text that is not a number returns 0,
                // as does a missing or empty entry.
                return Long.parseLong(timeStr);
            } catch (Exception e) {
                return 0;
            }

        }

        return 0;
    }

    public static void setLookTime(String vId, String time) {
        // Adds to the cached map, or to the stored one when none is cached yet, then saves the
        // whole map as JSON in place of the stored value.
        if (timeMap != null)
            timeMap.put(vId, time);
        else {
            timeMap = JsonUtil.toMap(SPUtil.getString(0L, "key_save_time", ""));
            timeMap.put(vId, time);
        }

        SPUtil.putString("key_save_time", JsonUtil.toString(timeMap));
    }
}
