package com.orange.android.libs.gallery.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for image region decoding classes.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context   Application context.
     * @param uri       URI of the image.
     * @return          Dimensions of the full size image.
     * @throws Exception if an error occurs.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect      Area of image to decode.
     * @param sampleSize Specifies the sample size.
     * @return           Decoded bitmap region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Check if decoder is ready yet.
     * @return true if decoder is ready.
     */
    boolean isReady();

    /**
     * Release the decoder's resources.
     */
    void recycle();

}
