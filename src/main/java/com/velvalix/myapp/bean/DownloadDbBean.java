/*
 * Holds one download record as public fields; both integer ids default to 0.
 */
package com.velvalix.myapp.bean;

public class DownloadDbBean {

    public int id;
    public String filePath;
    public String title;
    public int downloadId;
    public String icon;

}
