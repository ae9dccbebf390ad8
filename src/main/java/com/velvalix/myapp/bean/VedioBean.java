/*
 * Serializable holder for one video's listing and detail data, including its URLs, its collect
 * state and count, and its attached exam list.
 */
package com.velvalix.myapp.bean;

import java.io.Serializable;

public class VedioBean implements Serializable {
    public String vid;
    public String title;
    public String brief;
    public String iscollect;
    public int collectnum;
    public String block;
    public String view;

    public String videoUrl;
    public String free;

    public String lectureurl;
    public String img;
    public String url;
    /**
     * Wraps the exam list in an examInfo object, which is itself Serializable.
     */
    public examInfo examInfoList;

}
