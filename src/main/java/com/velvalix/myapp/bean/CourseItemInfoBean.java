/*
 * Holds one course item's details as public fields, all strings except the integer free, which
 * defaults to 0.
 */
package com.velvalix.myapp.bean;

public class CourseItemInfoBean {

    public String type;
    public String img;
    public String title;
    public String lectureurl;
    public String vid;
    public String url;
    public String videoUrl;
    public String brief;
    public String view;
    public String block;
    public int free;

}
