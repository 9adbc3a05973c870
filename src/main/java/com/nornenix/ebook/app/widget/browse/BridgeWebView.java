/*
 * Turns on JavaScript and DOM storage at construction. The platform's download callback becomes
 * one ProgressBarWebView.DownloadListener call; everything else is left to whoever holds the view.
 */
package com.nornenix.ebook.app.widget.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript and DOM storage on, and file downloads handed to one
 * ProgressBarWebView.DownloadListener with the guessed file name.
 */
public class BridgeWebView extends WebView {
    public BridgeWebView(Context context) {
        // Delegates with no attributes; ProgressBarWebView uses this when it builds the view in
        // code.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void setWebViewListener(final ProgressBarWebView.DownloadListener listener) {
        // A null listener clears the view's download listener.
        setDownloadListener(listener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The name is guessed from the URL, Content-Disposition and MIME type, and the
                // same value fills both name arguments.
                String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
                listener.onDownloadRequest(url, name, mimeType, contentLength, contentDisposition, name);
            }
        });
    }
}
