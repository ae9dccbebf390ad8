/*
 * Carries an integer code and a message, both set by its single constructor.
 */
package com.velvalix.myapp.bean;

public class CheckEvent {
    public int code;
    public String msg;

    public CheckEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
