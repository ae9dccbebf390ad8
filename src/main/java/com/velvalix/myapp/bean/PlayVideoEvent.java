/*
 * Carries one code, expected to be PALY, STOP or OVER; the constructor does not check the value.
 */
package com.velvalix.myapp.bean;

public class PlayVideoEvent {

    public static final int PALY = 1;
    public static final int STOP = 2;
    public static final int OVER = 3;

    public int code;

    public PlayVideoEvent(int code) {
        this.code = code;
    }
}
