/*
 * Holds one score record as three public string fields.
 */
package com.velvalix.myapp.bean;

public class IntegralBean {

    public String addscore;
    public String addtime;
    public String detail;

}
