/*
 * Holds one page of DiscussBean replies together with the total page and record counts.
 */
package com.velvalix.myapp.bean;

import java.util.List;

/**
 * 干货集合回复数据解析实体类
 */
public class EntityListBean {

    public List<DiscussBean> entityList;
    public int totalPages;
    public int totalRecords;

}
