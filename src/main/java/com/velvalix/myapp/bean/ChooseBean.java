/*
 * Wraps one public boolean flag, which is false until outside code sets it.
 */
package com.velvalix.myapp.bean;

public class ChooseBean {
    public boolean isChoose;
}
