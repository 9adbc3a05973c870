/*
 * Reports whether an image load ended with its resource ready or with an exception; neither
 * callback carries any data.
 */
package com.draravio.ad.adsdk.listener;

public interface ImageLoaderListern {
    void onResourceReady();

    void onException();
}
