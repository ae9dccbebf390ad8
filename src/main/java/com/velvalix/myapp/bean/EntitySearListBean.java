/*
 * Holds a list of HomeFineClassBean search results together with the total record count.
 */
package com.velvalix.myapp.bean;

import java.util.List;

/**
 * 视频搜索
 */
public class EntitySearListBean {


    public int totalRecords;
    public List<HomeFineClassBean> entityList;

}
