/*
 * Holds one course entry as public fields; isChosed and isOpen both start false and are changed
 * only by outside code.
 */
package com.velvalix.myapp.bean;

public class CourseBean {

    public String name;
    public String blockid;
    public String brief;
    public String img;
    public int type;
    public String url;
    public boolean isChosed = false;
    public boolean isOpen = false;
    public String catalog;

}
