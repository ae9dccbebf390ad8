/*
 * Leaf of the course tree holding only a title, shown as one tappable entry inside a section row.
 */
package com.velvalix.myapp.bean;

public class CourseThirdModel {

    //标题
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
