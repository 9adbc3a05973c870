/*
 * Shows one news message fetched from the server. The News object arrives as the "news" intent
 * extra and supplies the title and the id to request. A TaskExecutor worker runs the blocking
 * fetch, turns a few HTML entities back into characters, then posts the result to the UI thread.
 * There the content is either rendered inline as HTML (type "native") or opened as an address.
 * initViews must run before loadNewsDetail, because the worker task touches webView and
 * loadingLayout.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;

import org.json.JSONObject;

/***
 *
 * 个人消息
 */
public class MyNewsDetailActivity extends BaseActivity {

    /**
     * Two loading paths use this wrapper: inline HTML goes through its inner WebView from
     * getWebView, and addresses go through the wrapper's own loadUrl.
     */
    private ProgressBarWebView webView;
    private LinearLayout loadingLayout;
    private News news;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news_detail);
        // Stays null when the intent has no "news" extra; initViews then falls back to a
        // string-resource title, and loadNewsDetail requests with an empty id.
        news = (News) getIntent().getSerializableExtra("news");
        initViews();
        loadNewsDetail();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.my_news_detail_actionbar, news != null ? news.getTitle() : ResourceUtils.getString(R.string.main_my_news_txt));
        webView = (ProgressBarWebView) findViewById(R.id.activity_news_detail_webview);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    }

    private void loadNewsDetail(){
        // Final so the anonymous Runnable can capture it; an empty id is still sent to the server
        // rather than skipping the fetch.
        final String nid = news != null ? news.getNid() : "";

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                JSONObject dataObj = DownloadManager.fetchJson(ApiUrls.getNewsUrl(nid), true);
                // Only status 1 counts as success; a null response, any other status or a missing
                // "data" object leaves the page empty and only hides the loading layout.
                if (dataObj != null && dataObj.optInt("status") == 1) {
                    JSONObject obj = dataObj.optJSONObject("data");
                    if (obj != null){
                        final String type = obj.optString("type");
                        // The order of replacements matters: "&amp;" is removed outright, so
                        // "&amp;ldquo;" first becomes "ldquo;" and then "“", while "&lt;p&gt;"
                        // becomes "<p>".
                        final String content = obj.optString("content").replaceAll("&amp;","").replaceAll("&quot;", "\"")
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("ldquo;", "“")
                                .replaceAll("rdquo;", "”");

                        // The WebView may only be touched on the UI thread, so rendering is posted
                        // there from the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any type other than "native", including an empty one, treats
                                    // content as an address to open.
                                    if ("native".equals(type)){
                                        final WebSettings settings = webView.getWebView().getSettings();
                                        settings.setSupportZoom(false);
                                        settings.setBuiltInZoomControls(false);
                                        settings.setUseWideViewPort(false);
                                        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                                        // The charset is given inside the MIME type, and the
                                        // encoding argument is null, so the string is passed
                                        // without base64 handling.
                                        webView.getWebView().loadData(content, "text/html; charset=UTF-8", null);
                                    }else{
                                        webView.loadUrl(content);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // Runs on every path, success or not; because it is posted after the render
                // runnable, the layout is hidden only after the load call has been made.
                hideLoading();
            }
        });
    }

    /**
     * Called from the worker thread, so the visibility change is posted to the UI thread.
     */
    private void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }
}
