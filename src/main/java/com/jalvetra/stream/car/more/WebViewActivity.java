/*
 * Shows a bundled PDF. onCreate copies the asset into the cache directory, opens that copy as a
 * read-only file descriptor, has the view's Pdfium core build a PdfDocument from it and hands it
 * to the view. Any IOException on the way ends in a short toast and an empty view. onDestroy
 * closes the document, and back leaves without a transition.
 */
package com.jalvetra.stream.car.more;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.jalvetra.stream.car.R;
import com.jalvetra.stream.car.util.Contents;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The company rules: the PDF shipped as assets/peraturan_perusahaan.pdf, copied to the cache and
 * rendered page by page into the PDFView of the layout.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Used both as the asset path and as the cache file name.
     */
    private static final String RULES_PDF = "peraturan_perusahaan.pdf";
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        View view = getWindow().getDecorView().getRootView();
        Contents.initTitleBar(this, view, "PERATURAN PERUSAHAAN", false);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        try {
            // Copied on every open, overwriting the earlier cache file, so the copy always matches
            // the shipped asset.
            File file = copyAsset(RULES_PDF);
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // newDocument's IOException falls into the same catch as a failed copy.
            PdfDocument pdfDocument = pdfView.getPdfiumCore().newDocument(fd);
            pdfView.loadPdf(pdfDocument);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Dokumen tidak dapat dibuka", Toast.LENGTH_SHORT).show();
        }
    }

    /** Pdfium reads from a file descriptor, so the asset is copied to the cache first. */
    private File copyAsset(String name) throws IOException {
        // One fixed file per name in the app's cache directory, so repeated opens reuse the same
        // path.
        File file = new File(getCacheDir(), name);
        InputStream in = getAssets().open(name);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at end of stream; each pass writes just the bytes read, so the last
        // partial buffer adds nothing extra.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
        return file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the document that onCreate loaded.
        pdfView.closePdf();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }
}
