/*
 * Static, so the bitmap outlives both screens and stays until it is reassigned.
 */
package com.jalvetra.stream.car.news;

import android.graphics.Bitmap;

/** Carries the photo of the news item being opened from News to DetailNewsActivity (may be null). */
public class HelperImgNews {
    public static Bitmap img;
}
