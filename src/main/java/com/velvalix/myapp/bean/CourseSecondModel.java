/*
 * Models one second-level catalog entry: a title, the list of CourseThirdModel entries under it,
 * and a public id beside them. The no-argument constructor leaves both title and list null, so
 * callers of getListThirdModel must handle null.
 */
package com.velvalix.myapp.bean;

import java.util.List;

public class CourseSecondModel {

    public int id;
    //标题
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CourseThirdModel> getListThirdModel() {
        return listThirdModel;
    }

    public void setListThirdModel(List<CourseThirdModel> listThirdModel) {
        this.listThirdModel = listThirdModel;
    }

    //第三级目录
    private List<CourseThirdModel> listThirdModel;

    public CourseSecondModel(String title, List<CourseThirdModel> listThirdModel) {
        this.title = title;
        this.listThirdModel = listThirdModel;
    }

    public CourseSecondModel() {

    }
}
