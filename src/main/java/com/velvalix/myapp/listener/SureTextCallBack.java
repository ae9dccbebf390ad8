/*
 * Callback that hands back a single piece of text.
 */
package com.velvalix.myapp.listener;

public interface SureTextCallBack {
    void text(String des);
}
