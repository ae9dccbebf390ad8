/*
 * Holds one class entry as public fields; free is the only integer field.
 */
package com.velvalix.myapp.bean;

public class HomeFineClassBean {

    public String vid;
    public int free;
    public String brief;
    public String view;
    public String img;
    public String title;


}
