/*
 * Shows a whole PDF as a vertical stack of images, one ImageView per page. loadPdf clears earlier
 * pages, adds a view for each page and has renderPage draw that page with Pdfium into a bitmap
 * scaled to the screen width. renderPage finds its view by index in imageViews, so each page's
 * view must be added before the page renders. getPdfiumCore exposes the core the view renders
 * with, and closePdf closes the document through it.
 */
package com.jalvetra.stream.car.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.List;

public class PDFView extends LinearLayout {
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private List<ImageView> imageViews = new ArrayList<>();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfiumCore = new PdfiumCore(context);
        setOrientation(LinearLayout.VERTICAL); // Pastikan orientasi vertikal
    }

    public void loadPdf(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
        // A later load replaces the pages shown, so each page gets a view of its own.
        removeAllViews();
        imageViews.clear();
        int pageCount = pdfiumCore.getPageCount(pdfDocument);

        // Every page renders right away, on the calling thread, so time and bitmap memory grow
        // with the page count.
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageViews.add(imageView);
            addView(imageView);
            renderPage(i);
        }

        // Memastikan bahwa layout ulang dilakukan setelah menambahkan ImageView
        post(() -> {
            requestLayout();
            invalidate(); // Invalidate to force redraw
        });
    }

    private void renderPage(int pageIndex) {
        // Pdfium needs the page opened before its size is read or it is drawn.
        pdfiumCore.openPage(pdfDocument, pageIndex);
        int width = pdfiumCore.getPageWidth(pdfDocument, pageIndex);
        int height = pdfiumCore.getPageHeight(pdfDocument, pageIndex);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, width, height);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a page reported as 612 wide and 792 high on a 1080-pixel-wide screen gives a
        // scale of 1080/612 ≈ 1.765 and a height of (int)(792 × 1.765) = 1397, so the page keeps
        // its aspect ratio.
        float scale = (float) screenWidth / width;
        int scaledHeight = (int) (height * scale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);

        ImageView imageView = imageViews.get(pageIndex);
        imageView.setImageBitmap(scaledBitmap);

        // Set layout parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        imageView.setLayoutParams(params);

        // Atur untuk memastikan ImageView dapat menyesuaikan dengan ukuran parent
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // Menjaga proporsi gambar

        Log.d("PDFView", "Rendering page: " + pageIndex);
    }


    public void closePdf() {
        // This skips the close when no document has been loaded; the page views keep their bitmaps
        // after closing.
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
        }
    }

    public PdfiumCore getPdfiumCore() {
        return pdfiumCore;
    }
}
