/*
 * Shows a PDF file passed in the launching intent, scrolling vertically with 10 spacing between
 * pages and showing the file name and page position in the window title. onCreate reads the file
 * from the "URL" extra, binds the views, hides the share icon and then calls loadFileUrl.
 * loadFileUrl needs both fileurl and pdfView to be set already. The back icon only closes the
 * screen.
 */
package com.velvalix.myapp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.velvalix.myapp.R;

import java.io.File;

public class PdfActivity  extends AppCompatActivity{
    ImageView onback;
    ImageView onshare;

    public static final String SAMPLE_FILE = "sample.pdf";

    private PDFView pdfView;

    private static final String TAG = "PdfActivity.class.getSimpleName()";

    /**
     * Set once in onCreate from the serializable "URL" extra, which the cast expects to be a File;
     * loadFileUrl and the page-change title both read it.
     */
    private File fileurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

           fileurl = (File) getIntent().getSerializableExtra("URL");

        Log.e("fileurl-------->>>",fileurl.toString());

        onback = (ImageView)findViewById(R.id.onback);
        onshare = (ImageView)findViewById(R.id.onshare);
        pdfView = (PDFView)findViewById(R.id.pdfView);

        // The share icon is hidden before loading, so this screen only offers the back action.
        onshare.setVisibility(View.GONE);

        // Must run after the findViewById calls because it uses pdfView and sets the listener on
        // onback.
        loadFileUrl();



    }

    private void loadFileUrl() {


        pdfView.fromFile(fileurl)
                .defaultPage(0)

                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page counts from zero, matching defaultPage(0), so a 12-page "a.pdf"
                        // shows "a.pdf 1 /12" on its first page.
                        String title = String.format("%s %s /%s", fileurl.getName(), page + 1, pageCount);
                        PdfActivity.this.setTitle(title);
                    }
                })
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .onPageError(new OnPageErrorListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onPageError(int page, Throwable t) {
                        // A page that fails to load is only logged; nothing is shown to the user.
                        Log.e(TAG, "onPageError: Cannot load page" + page);
                    }
                })
                .load();

        onback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
