/*
 * Opens a URL in a ProgressBarWebView under a title bar; the static start methods pack the title
 * and url as intent extras. When no title is given, each title the page reports is written into
 * the header as it arrives. Back steps through the page history before closing the screen, and the
 * web view is destroyed together with the activity.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.widget.HeaderView;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;

/**
 * A plain in-app web page; the title bar shows the given title, else the page's own title.
 */
public class WebViewActivity extends BaseActivity {
    private ProgressBarWebView webView;

    /** A null or empty url does nothing. */
    public static void start(Context context, String url) {
        // An empty title makes onCreate fall back to the page's own title.
        start(context, "", url);
    }

    public static void start(Context context, String title, String url) {
        // Returns before building any intent, so nothing is started for a null or empty url.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw, so the flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        initTopBarOnlyTitle(R.id.web_view_actionbar, title);
        webView = (ProgressBarWebView) findViewById(R.id.web_view_webview);
        webView.setInterceptUrl(true);
        // The listener is set only when no title was passed, so a given title is never overwritten
        // by the page's.
        if (TextUtils.isEmpty(title)) {
            webView.setWebViewTitleListener(new ProgressBarWebView.WebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    ((HeaderView) findViewById(R.id.web_view_actionbar)).setTitile(title);
                }
            });
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.getWebView().canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still holds it.
        webView.getWebView().destroy();
        super.onDestroy();
    }
}
