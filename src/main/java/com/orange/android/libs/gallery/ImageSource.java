/*
 * Wraps a bitmap for SubsamplingScaleImageView. cachedBitmap is the only way to make one, and only
 * code in the same package can read the bitmap back.
 */
package com.orange.android.libs.gallery;

import android.graphics.Bitmap;

/**
 * The image a SubsamplingScaleImageView shows.
 */
public final class ImageSource {

    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A bitmap already decoded and kept elsewhere (e.g. in the image loader's cache); the view
     * shows it as it is and never recycles it.
     */
    public static ImageSource cachedBitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }

}
