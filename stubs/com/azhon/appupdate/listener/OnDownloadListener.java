// Stand-in for AppUpdate 2.x's OnDownloadListener: start, progress, end or failure of the apk download.
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
