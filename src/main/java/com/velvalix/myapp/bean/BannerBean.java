/*
 * Holds one banner entry as plain public fields, with no logic of its own.
 */
package com.velvalix.myapp.bean;

public class BannerBean {
    public String banner;
    public int top;
    public String type;
    public String keyid;
    public String url;


}
