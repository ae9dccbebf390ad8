// Stand-in for the PDF view's OnPageChangeListener: the shown page and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
