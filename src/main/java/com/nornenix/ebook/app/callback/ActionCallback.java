/*
 * Single-method callback that reports whether the ad configuration became ready, with false
 * meaning it did not.
 */
package com.nornenix.ebook.app.callback;

public interface ActionCallback {
    void onAdConfigReady(boolean success);
}
