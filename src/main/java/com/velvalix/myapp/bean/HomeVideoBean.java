/*
 * Holds one video entry, with every field a public string and no logic.
 */
package com.velvalix.myapp.bean;

public class HomeVideoBean {

    public String block;
    public String brief;
    public String img;
    public String title;
    public String vurlid;
    public String vilectureurlew;
    public String vid;
    public String view;


}
