/*
 * Pairs an id with a long time value.
 */
package com.velvalix.myapp.bean;

public class VideoTimeBean {
    public String id;
    public long time;
}
