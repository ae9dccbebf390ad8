/*
 * Adds upload progress reports, as an int, to the success and error callbacks.
 */
package com.obtemex.utils.net.callback;

/**
 * description：文件上传回调
 */

public interface IUploadCallBack<T> extends IHttpCallBack<T> {
    void onProgress(int progress);
}
