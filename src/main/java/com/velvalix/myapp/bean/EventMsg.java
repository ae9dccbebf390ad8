/*
 * Carries an error code with either a message and state or a raw Map. Each constructor leaves the
 * fields it does not take as null.
 */
package com.velvalix.myapp.bean;

import java.util.Map;

public class EventMsg {

    public int errorCode;
    public String msg;
    public String state;
    public Map map;


    public EventMsg(int errorCode, String msg, String state) {
        this.errorCode = errorCode;
        this.msg = msg;
        this.state = state;
    }

    public EventMsg(int errorCode, Map map) {
        this.errorCode = errorCode;
        this.map = map;
    }
}
