/*
 * Receives the path of a file once processing of it has finished.
 */
package com.obtemex.utils.callback;

/**
 * description：文件处理完成的回调，参数为结果文件路径
 */
public interface FileCallback {
    void result(String path);
}
