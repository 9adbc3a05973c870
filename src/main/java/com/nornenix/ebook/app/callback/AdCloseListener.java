/*
 * Single-method listener that receives ad events as int codes.
 */
package com.nornenix.ebook.app.callback;

/** Ad events: 40 and 41 close the ad, 42 is the close button. */
public interface AdCloseListener {
    void onAdEvent(int code);
}
