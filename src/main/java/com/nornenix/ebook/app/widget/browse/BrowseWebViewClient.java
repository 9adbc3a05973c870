/*
 * Decides for each link whether the web view navigates by itself or this class loads a rewritten
 * URL, or the same URL with headers, through load. host is package-private and set by
 * ProgressBarWebView.setWebViewClient; while it is null, page events are not forwarded.
 */
package com.nornenix.ebook.app.widget.browse;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Keeps links inside the web view. Subclasses may rewrite a link (onUrlLoading, getFilteredUrl:
 * null keeps it) and give extra request headers (null for none). Page start and finish are passed
 * on to the ProgressBarWebView that holds the view.
 */
public abstract class BrowseWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;
    ProgressBarWebView host;

    public BrowseWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public abstract Map<String, String> getRequestHeaders(String url);

    public String getFilteredUrl(String url) {
        return null;
    }

    public String onUrlLoading(String url) {
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String next = onUrlLoading(url);
        // onUrlLoading wins; getFilteredUrl is asked only when it returns null.
        if (next == null) next = getFilteredUrl(url);
        Map<String, String> headers = getRequestHeaders(next != null ? next : url);
        // Returning false lets the WebView navigate itself, which happens only when the URL is
        // unchanged and no headers are needed.
        if ((next == null || next.equals(url)) && headers == null) {
            return false;
        }
        load(next != null ? next : url);
        return true;
    }

    void load(String url) {
        // Headers are asked for again here, so getRequestHeaders can run twice for one link.
        Map<String, String> headers = getRequestHeaders(url);
        if (headers == null) webView.loadUrl(url); else webView.loadUrl(url, headers);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (host != null) host.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (host != null) host.onPageFinished();
    }
}
