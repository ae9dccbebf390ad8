/*
 * Callbacks a web page screen implements for progress updates, web view and progress bar
 * visibility, full-screen video and image clicks.
 */
package com.velvalix.myapp.view.webViewJs;

import android.view.View;

public interface IWebPageView {
    void startProgress(int progress);
    void hindWebView();
    void showWebView();
    void hindProgressBar();
    void showVideoFullView();
    void hindVideoFullView();
    void fullViewAddView(View view);
    void addImageClickListener() ;

}
