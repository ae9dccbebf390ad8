/*
 * Holds one collected item as public fields, with isComplete and lastStdTime kept as strings and
 * isDel as a boolean defaulting to false.
 */
package com.velvalix.myapp.bean;

public class CollectBean {

    public String id;
    public String title;
    public String videoId;
    public String isComplete;
    public String lastStdTime;
    public String img;
    public boolean isDel;

    /**
     * Lists every field in declaration order and quotes the string fields; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "CollectBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", videoId='" + videoId + '\'' +
                ", isComplete='" + isComplete + '\'' +
                ", lastStdTime='" + lastStdTime + '\'' +
                ", img='" + img + '\'' +
                ", isDel=" + isDel +
                '}';
    }
}
