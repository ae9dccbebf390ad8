// Stand-in for the PDF view's OnPageErrorListener: a page that could not be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
