/*
 * Full-screen viewer for a picture passed as Base64 text. onCreate hides the status bar, decodes
 * the extra through decodePhoto and sets the bitmap on a PhotoView, which supplies the zoom.
 * decodePhoto is static and package-visible, so ShowFullImageSave decodes its picture the same
 * way.
 */
package com.jalvetra.stream.car.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.WindowManager;

import com.jalvetra.stream.car.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the Base64 picture of the extra "strPhoto1" full screen, with pinch-zoom. A missing, empty
 * or "null" extra, or text that is not a picture, leaves the screen empty.
 */
public class ShowFullImage2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PhotoView imageView = (PhotoView) findViewById(R.id.imageView);
        Bitmap bitmap = decodePhoto(getIntent().getStringExtra("strPhoto1"));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The picture of a Base64 text (spaces read as '+'), or null when there is none. */
    static Bitmap decodePhoto(String strPhoto) {
        // The literal text "null" counts as missing too, which covers a null value that was turned
        // into text somewhere on the way.
        if (strPhoto == null || strPhoto.equals("") || strPhoto.equals("null")) {
            return null;
        }
        try {
            // Base64 uses '+' but never a space, so spaces are turned back into '+' before
            // decoding.
            byte[] decodedString = Base64.decode(strPhoto.replace(" ", "+"), Base64.DEFAULT);
            // decodeByteArray returns null instead of throwing when the bytes are not an image, so
            // null covers that case as well.
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
