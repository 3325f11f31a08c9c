/*
 * Supplies a list widget with one row per page of a PDF file, each drawn on demand with the
 * platform PdfRenderer. The constructor opens the file read-only and hands the descriptor to the
 * renderer. getCount reports the page count, and getView opens the row's page, renders it into a
 * new bitmap and closes it again. Every renderer call is gated on Lollipop or later, and below
 * that getCount is 0. closeRenderer releases any open pages and then the renderer, after which no
 * row can be drawn.
 */
package com.jalvetra.stream.car.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvetra.stream.car.R;

import java.io.File;
import java.io.IOException;

public class PdfRendererAdapter extends BaseAdapter {

    private Context context;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page[] pages;

    public PdfRendererAdapter(Context context, File file) throws IOException {
        this.context = context;
        // PdfRenderer takes ownership of the descriptor and closes it when the renderer closes.
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pdfRenderer = new PdfRenderer(fileDescriptor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One slot per page holds the page while its row renders it.
            pages = new PdfRenderer.Page[pdfRenderer.getPageCount()];
        }
    }

    @Override
    public int getCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return pdfRenderer.getPageCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are just page indexes; getView works from the position directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused: a recycled view carries its holder in its tag, so only new rows inflate
        // the layout and look up the image view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pdf_page_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.pdf_page_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Closes a page this row left open before opening it again.
        if (pages[position] != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pages[position].close();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pages[position] = pdfRenderer.openPage(position);
        }

        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // PDF page sizes are in points, 72 per inch. Integer maths runs left to right,
            // dividing the screen dpi by 72 first and halving last. Example: 480 dpi gives 6, so a
            // 612-point-wide page becomes 6 × 612 / 2 = 1836 pixels; 420 dpi truncates to 5 and
            // gives 1530.
            width = context.getResources().getDisplayMetrics().densityDpi / 72 * pages[position].getWidth() / 2;
        }
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            height = context.getResources().getDisplayMetrics().densityDpi / 72 * pages[position].getHeight() / 2;
        }
        // A new bitmap is made on every call, even when a recycled row already shows one.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pages[position].render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The renderer holds one open page at a time, so the page closes before the next row
            // opens its own.
            pages[position].close();
            pages[position] = null;
        }

        holder.imageView.setImageBitmap(bitmap);

        return convertView;
    }

    public void closeRenderer() {
        // Pages are normally null here because getView closes each one; the loop covers any that
        // were left open.
        for (PdfRenderer.Page page : pages) {
            if (page != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.close();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pdfRenderer.close();
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
