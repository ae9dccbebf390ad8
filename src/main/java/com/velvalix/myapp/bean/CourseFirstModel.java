/*
 * First level of the course tree: a title plus its second-level sections, which
 * CourseExpandListViewAdapter uses for a group row and its child count.
 */
package com.velvalix.myapp.bean;

import java.util.List;

public class CourseFirstModel {

    //标题
    private String title;

    //第二级目录
    private List<CourseSecondModel> listSecondModel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null unless set, and the adapter calls size() on it without a check.
     */
    public List<CourseSecondModel> getListSecondModel() {
        return listSecondModel;
    }

    public void setListSecondModel(List<CourseSecondModel> listSecondModel) {
        this.listSecondModel = listSecondModel;
    }
}
