package com.orange.android.libs.gallery.decoder;

/**
 * A factory interface for making decoder instances.
 */
public interface DecoderFactory<T> {

    /**
     * Make a new instance of a decoder of type T.
     * @return       New instance.
     * @throws IllegalAccessException if the decoder cannot be accessed.
     * @throws InstantiationException if the decoder cannot be instantiated.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
