// Stand-in for the PDF view (com.github.barteksc.pdfviewer.PDFView): opens a PDF file, counts its pages and reports page changes (pages are not rendered).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private int pageCount;
    private int currentPage = -1;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the given page (0-based) and tells the page change listener. */
    public void jumpTo(int page) {
        if (page < 0 || page >= pageCount || page == currentPage) return;
        currentPage = page;
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
    }

    /** The page objects of the file; a file that keeps them compressed gives the page tree's count. */
    private static int countPages(File file) throws IOException {
        // Pages are counted by scanning the raw bytes for page objects, then for the largest
        // /Count; the library gets the count from its Pdfium-based renderer.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF file: " + file);
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        if (pages == 0) throw new IOException("No pages in " + file);
        return pages;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private boolean annotationRendering;
        private boolean swipeHorizontal;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageError = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Opens the file and shows the default page, or reports the page as failed. */
        public void load() {
            onPageChangeListener = onPageChange;
            currentPage = -1;
            try {
                // The file is read here on the calling thread and a failure goes to the page error
                // listener; the library decodes in the background and reports load failures to its
                // separate error listener.
                pageCount = countPages(file);
            } catch (IOException e) {
                pageCount = 0;
                if (onPageError != null) onPageError.onPageError(defaultPage, e);
                return;
            }
            jumpTo(Math.min(Math.max(defaultPage, 0), pageCount - 1));
        }
    }
}
