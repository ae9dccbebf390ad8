/*
 * Carries an integer code and a message, set by its only constructor.
 */
package com.velvalix.myapp.bean;

public class DownloadEvent {
    public int code;
    public String msg;

    public DownloadEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
