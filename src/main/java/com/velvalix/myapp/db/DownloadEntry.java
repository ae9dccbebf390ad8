/*
 * A greenDAO entity whose fields map one to one onto the columns of DOWNLOAD_ENTRY through
 * DownloadEntryDao. The DAO builds instances with the ten-argument constructor when reading and
 * uses the getters when binding insert or update parameters. id stays null until the first insert
 * writes the new row id back.
 */
package com.velvalix.myapp.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One video download (table DOWNLOAD_ENTRY, see DownloadEntryDao). status: 0 unknown,
 * 1 downloading, 2 paused, 3 done, 4 error.
 */
@Entity
public class DownloadEntry {

    /**
     * SQLite assigns the value on insert; it is a Long so that null can mean "not stored yet".
     */
    @Id(autoincrement = true)
    private Long id;
    private String url;
    private String filePath;
    private String title;
    private String icon;
    /**
     * The primitive int fields map onto NOT NULL columns, so they read back as numbers and never
     * as null.
     */
    private int downId;
    private int vid;
    private int status;
    /**
     * The byte counts are ints, so they range up to 2,147,483,647.
     */
    private int soFarBytes;
    private int totalBytes;

    /**
     * The parameter order matches column order 0 to 9, which readEntity relies on when it passes
     * cursor values positionally.
     */
    public DownloadEntry(Long id, String url, String filePath, String title, String icon,
            int downId, int vid, int status, int soFarBytes, int totalBytes) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.title = title;
        this.icon = icon;
        this.downId = downId;
        this.vid = vid;
        this.status = status;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Gives an empty entity, with a null id and strings and zero numbers, to be filled by the
     * setters.
     */
    public DownloadEntry() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDownId() {
        return this.downId;
    }

    public void setDownId(int downId) {
        this.downId = downId;
    }

    public int getVid() {
        return this.vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSoFarBytes() {
        return this.soFarBytes;
    }

    public void setSoFarBytes(int soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public int getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }
}
