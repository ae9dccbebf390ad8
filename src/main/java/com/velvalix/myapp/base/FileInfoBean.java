/*
 * Holds one downloaded video's progress counters and metadata and serialises them as a JSON string
 * in toString. It derives display text from them: a download percentage from size and sizeTotal, a
 * saved playback position looked up in DbManager by an id taken from the file name, and a status
 * code.
 */
package com.velvalix.myapp.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.velvalix.myapp.manager.DbManager;

public class FileInfoBean {
    //下载
    public long size;
    public long sizeTotal;
    public long downId;
    //视频信息
    public String title;
    public String file;
    public String icon;
    public boolean isDownLoad;
    public int status;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        object.put("downId", downId);
        object.put("title", title);
        object.put("size", size);
        object.put("sizeTotal", sizeTotal);
        object.put("file", file);
        object.put("icon", icon);
        object.put("isDownLoad",isDownLoad);
        object.put("status",status);
        return object.toString();
    }

    public String getPercentage() {
        // Example: size 30 of sizeTotal 120 gives 25.0, shown as "下载：25%"; fractions are truncated
        // by the int cast.
        if (sizeTotal > size) {
            float percent = (float) size / sizeTotal * 100.0f;
            return "下载：" + (int) percent + "%";
        } else if (sizeTotal == size && size != 0) {
            return "下载：100%";
        } else if (size > 0) {
            return "其他缓存视频";
        } else {
            return "下载：0%";
        }
    }
    public String getProgress() {
        String vid = getVid();
        if(!TextUtils.isEmpty(vid)){
            // The stored time is in milliseconds; values of 1000 or less fall through to the
            // no-progress text.
            long time = DbManager.queryTime(vid);
            if(time > 1000){
                // Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
                // "播放：01:02:05".
                long totalSeconds = time / 1000;
                long hour = totalSeconds / 3600;
                long minutes = totalSeconds%3600/60;
                long seconds = totalSeconds%3600%60;
            return "播放："+(hour>9?hour:"0"+hour)+":"+(minutes>9?minutes:"0"+minutes)+":"+(seconds>9?seconds:"0"+seconds)  ;
            }
        }
        return "播放:暂无进度";
    }


    public String getVid(){
        // Takes the last path segment and strips ".mp4", so "/videos/abc123.mp4" yields "abc123";
        // a path without "/" or "mp4" yields "".
        if(!TextUtils.isEmpty(file) && file.contains("/")){
            String vid = "";
            String[] split = file.split("/");
            if(split != null && split.length > 0){
                vid = split[split.length - 1];
            }
            if(vid.contains("mp4")){
                vid = vid.replace(".mp4","");
                return vid;
            }
        }
        return "";
    }
    public int getStatus(){
        // Any zero among size, sizeTotal or downId gives 0; otherwise a stored status of 0 is
        // reported as 1.
        if(size==0 || sizeTotal==0 || downId==0){
            return 0;
        }
        if(status!=0){
            return status;
        }else{
            return 1;
        }
    }
}
