package com.orange.android.libs.gallery.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes.
 */
public interface ImageDecoder {

    /**
     * Decode a bitmap.
     *
     * @param context   Application context.
     * @param uri       URI of the image.
     * @return          Decoded bitmap.
     * @throws Exception if an error occurs.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
