/*
 * Wraps a BridgeWebView and a horizontal progress bar in a frame; the bar is added second, so it
 * draws over the page's top edge. A chrome client feeds load progress to the bar and titles to the
 * title listener. The installed BrowseWebViewClient reports page start and finish back through its
 * host field. The constructor always installs a default client, so loadUrl, which goes through the
 * client, works before any other is set. Back and forward read the target URL from history before
 * moving, then tell the listener.
 */
package com.nornenix.ebook.app.widget.browse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornenix.ebook.app.listener.WebViewBackForwardListener;

import java.util.Map;

/**
 * A BridgeWebView with a thin loading bar along its top. It reports titles, page finishes and
 * back/forward moves to its listeners. Without a client of its own, links open outside the app
 * unless setInterceptUrl(true) keeps them in the view.
 */
public class ProgressBarWebView extends FrameLayout {
    private final BridgeWebView webView;
    private final ProgressBar progressBar;
    private BrowseWebViewClient client;
    private boolean interceptUrl;
    private WebViewTitleListener titleListener;
    private WebViewBackForwardListener backForwardListener;

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new BridgeWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 3 dp tall: density 3 gives 9 pixels.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown for any lower value.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) titleListener.onReceivedTitle(title);
            }
        });
        setWebViewClient(new BrowseWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With interception on, the base client decides; with no rewrite or headers it
                // lets the view load the link itself.
                if (interceptUrl) return super.shouldOverrideUrlLoading(view, url);
                try {
                    // Otherwise the link goes to whichever app handles ACTION_VIEW. If none can,
                    // the exception is printed and the web view still does not load the link.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public Map<String, String> getRequestHeaders(String url) {
                return null;
            }
        });
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    /**
     * client must be non-null. It is linked back to this view so page start and finish reach the
     * bar and the title listener.
     */
    public void setWebViewClient(BrowseWebViewClient client) {
        this.client = client;
        client.host = this;
        webView.setWebViewClient(client);
    }

    public void setInterceptUrl(boolean interceptUrl) {
        this.interceptUrl = interceptUrl;
    }

    public void setWebViewTitleListener(WebViewTitleListener listener) {
        titleListener = listener;
    }

    public void setWebViewBackForwardListener(WebViewBackForwardListener listener) {
        backForwardListener = listener;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Also applied to the web view, so the page area matches the frame.
        webView.setBackgroundColor(color);
    }

    /**
     * Loads with the client's request headers.
     */
    public void loadUrl(String url) {
        // This relies on client being set, which the constructor guarantees.
        client.load(url);
    }

    public void goBack() {
        if (!webView.canGoBack()) return;
        // Read before moving because goBack changes the current index; the listener gets the page
        // being moved to.
        String url = historyUrl(-1);
        webView.goBack();
        if (backForwardListener != null) backForwardListener.onBack(url);
    }

    public void goForward() {
        if (!webView.canGoForward()) return;
        String url = historyUrl(1);
        webView.goForward();
        if (backForwardListener != null) backForwardListener.onForward(url);
    }

    private String historyUrl(int step) {
        WebBackForwardList list = webView.copyBackForwardList();
        // Current index 2 with step -1 gives index 1; a missing list gives -1, which falls
        // through.
        int index = list == null ? -1 : list.getCurrentIndex() + step;
        WebHistoryItem item = index >= 0 && index < list.getSize() ? list.getItemAtIndex(index) : null;
        // An index out of range falls back to the view's current URL.
        return item != null ? item.getUrl() : webView.getUrl();
    }

    void onPageStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void onPageFinished() {
        // Hides the bar even if progress never reached 100.
        progressBar.setVisibility(View.GONE);
        if (titleListener != null) {
            // onTitleReset always runs before onLoadFinished.
            titleListener.onTitleReset();
            titleListener.onLoadFinished();
        }
    }

    /**
     * A file download the page asked for; name is the guessed file name.
     */
    public interface DownloadListener {
        void onDownloadRequest(String url, String name, String mimeType, long contentLength, String contentDisposition, String downloadName);
    }

    /**
     * Title and load events. onTitleReset comes with each finished page, when the view's own
     * title and URL are final.
     */
    public interface WebViewTitleListener {
        /**
         * The defaults do nothing, so a listener implements only the events it needs.
         */
        default void onReceivedTitle(String title) {
        }

        default void onTitleReset() {
        }

        default void onLoadFinished() {
        }
    }
}
