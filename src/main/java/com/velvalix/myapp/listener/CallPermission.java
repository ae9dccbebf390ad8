/*
 * Callback that reports one yes-or-no permission result.
 */
package com.velvalix.myapp.listener;

public interface CallPermission {
    void isOk(boolean isOk);
}
