/*
 * Callback receiving a URL on backward and on forward navigation.
 */
package com.nornenix.ebook.app.listener;

public interface WebViewBackForwardListener {
    void onBack(String url);

    void onForward(String url);
}
