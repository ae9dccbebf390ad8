/*
 * Pairs an integer res with a name, both set by its only constructor.
 */
package com.velvalix.myapp.bean;

public class MineItemBean {

    public MineItemBean(int res, String name) {
        this.res = res;
        this.name = name;
    }

    public int res;
    public String name;
}
