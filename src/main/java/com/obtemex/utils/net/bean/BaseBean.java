/*
 * Holds a response's raw obj payload, success flag and message, all as public strings.
 */
package com.obtemex.utils.net.bean;

/**
 * description：网络请求的Bean
 */
public class BaseBean {
    public String obj;
    public String success;
    public String message;

    public BaseBean(String message, String success) {
        this.success = success;
        this.message = message;
    }

    public BaseBean() {
    }
}
