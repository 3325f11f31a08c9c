// Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android, whose native library does not load
// on the JVM). Hands on to Apache PDFBox: page sizes are in PDF points (crop box, page rotation
// applied), and renderPageBitmap renders with PDFRenderer into a BufferedImage and copies its
// pixels into the android.graphics.Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    /**
     * The context is ignored here, while pdfium-android reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    /** Reads the whole file; the descriptor is closed by closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor())), fd);
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        return new PdfDocument(PDDocument.load(data), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** PDFBox needs no page to be opened; kept for the call form. */
    public void openPage(PdfDocument doc, int pageIndex) {
    }

    /**
     * Gives PDF points here, where pdfium-android's getPageWidth gives pixels at that density, and
     * 0 for a page not opened.
     */
    public int getPageWidth(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[0];
    }

    public int getPageHeight(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[1];
    }

    /** Draws the page scaled to drawSizeX x drawSizeY with its top-left corner at (startX, startY). */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        float[] size = pageSize(doc, pageIndex);
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, drawSizeX, drawSizeY);
            doc.renderer.renderPageToGraphics(pageIndex, g, drawSizeX / size[0], drawSizeY / size[1]);
        } catch (IOException e) {
            Log.e("PdfiumCore", "renderPageBitmap", e);
        } finally {
            g.dispose();
        }
        // Only the part that falls inside the bitmap is copied.
        int x0 = Math.max(startX, 0);
        int y0 = Math.max(startY, 0);
        int w = Math.min(startX + drawSizeX, bitmap.getWidth()) - x0;
        int h = Math.min(startY + drawSizeY, bitmap.getHeight()) - y0;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = image.getRGB(x0 - startX, y0 - startY, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, x0, y0, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            if (doc.fileDescriptor != null) {
                doc.fileDescriptor.close();
            }
        } catch (IOException e) {
            Log.e("PdfiumCore", "closeDocument", e);
        }
    }

    private static float[] pageSize(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new float[] {box.getHeight(), box.getWidth()};
        }
        return new float[] {box.getWidth(), box.getHeight()};
    }
}
