/*
 * Shows a web page in a ProgressBarWebView inside a pull-to-refresh layout, under a toolbar with a
 * search menu item. The page address comes from AppConfig. initViews must run before the first
 * load because loadDiscoverPage uses the webView field it assigns. Pulling down reloads the same
 * address. The refresh indicator is cleared either when the page reports it has finished loading
 * or after a fixed delay, whichever comes first. The inner WebView is destroyed when the
 * fragment's view is torn down.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;

public class DiscoverFragment extends com.nornenix.ebook.app.ui.BaseFragment implements Toolbar.OnMenuItemClickListener, ProgressBarWebView.WebViewTitleListener {
    private Toolbar toolbar;
    private TextView titleText;
    private ProgressBarWebView webView;
    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        initViews();
        // Depends on initViews having assigned webView; swapping these two calls would dereference
        // null.
        loadDiscoverPage();
    }

    private void loadDiscoverPage() {
        webView.loadUrl(getDiscoverUrl());
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.fragment_discover_toolbar);
        // Clears the toolbar's own title so that only the separate title TextView shows a heading.
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);
        titleText = (TextView) findViewById(R.id.fragment_discover_title_txt);
        titleText.setText(AppConfig.getInstance().getDiscoverTitle());
        webView = (ProgressBarWebView) findViewById(R.id.fragment_discover_webview);
        webView.setInterceptUrl(true);
        webView.setWebViewTitleListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_discover_refresh_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the inner WebView rather than the wrapper passed as content, so a pull
                // starts only when the page itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getWebView(), header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (webView != null) {
                    webView.loadUrl(getDiscoverUrl());
                }
                // Stop the refresh indicator after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 2000);
            }
        });
    }

    private String getDiscoverUrl() {
        return AppConfig.getInstance().getDiscoverUrl();
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onLoadFinished() {
        // Guards the window between registering this listener and assigning refreshLayout in
        // initViews.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item is handled here; the result of onOptionsItemSelected becomes the
        // click result for every item.
        switch (item.getItemId()) {
            case R.id.activity_public_toolbar_search:
                BookSearchActivity.start(getContext());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // webView itself is not checked, so this relies on onCreateViewLazy having run initViews.
        if (webView.getWebView() != null) {
            webView.getWebView().destroy();
        }
    }
}
