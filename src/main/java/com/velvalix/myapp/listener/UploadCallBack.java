/*
 * Callback for an upload's progress percent, success or error.
 */
package com.velvalix.myapp.listener;

import com.obtemex.utils.net.bean.BaseBean;

public interface UploadCallBack {
    void onProgress(int percent);
    void onSuccess(BaseBean baseBean);
    void onError(BaseBean baseBean);
}
