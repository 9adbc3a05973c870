/*
 * In-app browser that loads a URL passed through start and mirrors the current address in the
 * search box. It keeps browsing history and bookmarks as TxtCollect rows and offers txt or zip
 * links for download instead of opening them. Navigation callbacks from BrowseWebViewClient and
 * the back/forward listener all funnel into setSearchText, updateCollectState and the nav-button
 * update, so the toolbar matches the page shown. Title events trigger saveHistory, which writes on
 * a TaskExecutor thread and trims the history. onCreate must build the views before loadIntentData
 * uses them; the banner ad is loaded last and torn down through adCallback.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.listener.WebViewBackForwardListener;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.DownloadNavigator;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.browse.BridgeWebView;
import com.nornenix.ebook.app.widget.browse.BrowseWebViewClient;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * TextWatcher toggles the clear button, the editor action runs a search, and DownloadListener
 * receives download requests from the web view and from shouldOverrideUrlLoading.
 */
public class WebSiteActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, ProgressBarWebView.DownloadListener {

    private EditText searchInput;
    private RelativeLayout searchClearButton;
    private ProgressBarWebView webView;
    private ImageView backButton;
    private ImageView collectButton;
    private ImageView forwardButton;
    private ImageView jsToggleButton;
    /**
     * Holds the first title received; later titles are ignored because nothing here clears it.
     */
    private String pageTitle;
    /**
     * Set on each navigation that passes through shouldOverrideUrlLoading.
     */
    private String currentUrl;
    /**
     * True while scripts are switched off: initViews disables JavaScript when it is true, and the
     * toggle's OK handler applies the current value to the settings before inverting it.
     */
    private boolean jsEnabled = true;
    private ShelfAdManager adHelper;
    private View adLayout;

    /******************************************************************************
     ********************************Static Method********************************
     ******************************************************************************/
    public static void start(Context context, String title, String url) {
        // Extras are added only when non-empty, so the receiving side reads null for a missing
        // title or url.
        Intent intent = new Intent(context, WebSiteActivity.class);
        if(!TextUtils.isEmpty(title)) {
            intent.putExtra("WEBVIEW_TITLE_KEY", title);
        }
        if(!TextUtils.isEmpty(url)) {
            intent.putExtra("WEBVIEW_URL_KEY", url);
        }
        context.startActivity(intent);
    }

    /******************************************************************************
     ********************************Activity Lifecycle****************************
     ******************************************************************************/

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // Views are created first because loadIntentData writes to the search box, the web view
        // and the collect button.
        initViews();
        loadIntentData();
        loadAd();
    }

    /******************************************************************************
     **********************************UI Operation********************************
     ******************************************************************************/

    private void loadIntentData() {
        Intent data = getIntent();
        data.getStringExtra("WEBVIEW_TITLE_KEY");
        String url = data.getStringExtra("WEBVIEW_URL_KEY");

        setSearchText(url);
        // fixUrl normalizes the address before loading, while the search box keeps the raw value.
        webView.loadUrl(ResourceUtils.fixUrl(url));
        // The bookmark state is checked against the web view's own current URL.
        updateCollectState(webView.getWebView().getUrl());
    }

    private void initViews() {
        mImmersionBar.titleBar(R.id.activity_website_actionbar).init();
        searchInput = (EditText)findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        searchClearButton = (RelativeLayout)findViewById(R.id.search_close_btn);
        searchClearButton.setOnClickListener(clickListener);

        webView = (ProgressBarWebView) findViewById(R.id.activity_website_webview);
        webView.setBackgroundColor(ResourceUtils.getColor(R.color.main_bg_color));

        // With the default flag value of true, pages start with JavaScript off.
        if(jsEnabled) {
            webView.getWebView().getSettings().setJavaScriptEnabled(false);
        }
        webView.getWebView().setWebViewListener(this);
        webView.setWebViewClient(new BrowseWebViewClient(webView.getWebView()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Scheme links that the helper handles itself stop here and never reach the web
                // view.
                if(ResourceUtils.handleSchemeUrl(view.getContext(), url)) {
                    return true;
                }

                currentUrl = url;
                // txt or zip links are not navigated to: a name is derived from the URL and the
                // download confirmation is shown instead, and returning true keeps the current
                // page.
                if(ResourceUtils.isTxtFile(currentUrl) || ResourceUtils.isZipFile(currentUrl)) {
                    onDownloadRequest(url, extractFileName(url), null, 0, null, null);
                    return true;
                } else {
                    setSearchText(url);
                    updateCollectState(url);
                    // Back is forced on because this navigation adds a history entry that
                    // canGoBack may not report yet.
                    updateNavButtons(true);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            @NonNull
            public Map<String, String> getRequestHeaders(String url) {
                return null;
            }

            @Override
            public String getFilteredUrl(String url) {
                return null;
            }
        });
        webView.setWebViewBackForwardListener(new WebViewBackForwardListener() {
            @Override
            public void onBack(String url) {
                setSearchText(url);
                updateCollectState(url);
                // After back or forward, both buttons are re-read from canGoBack and canGoForward
                // rather than forced.
                refreshNavState();
            }

            @Override
            public void onForward(String url) {
                setSearchText(url);
                updateCollectState(url);
                refreshNavState();
            }
        });
        webView.setWebViewTitleListener(new ProgressBarWebView.WebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                // Only the first title reaches updateTitle through this path.
                if(TextUtils.isEmpty(pageTitle)) {
                    pageTitle = title;
                    updateTitle(pageTitle);
                }
            }

            @Override
            public void onTitleReset() {
                // A reset passes null, so updateTitle falls back to the web view's own title.
                updateTitle(null);
            }
        });

        backButton = (ImageView)findViewById(R.id.website_webview_back_view);
        backButton.setOnClickListener(clickListener);

        forwardButton = (ImageView)findViewById(R.id.website_webview_forward_view);
        forwardButton.setOnClickListener(clickListener);

        collectButton = (ImageView)findViewById(R.id.website_webview_collect_view);
        collectButton.setOnClickListener(clickListener);

        findViewById(R.id.txt_download_back_view).setOnClickListener(clickListener);
        findViewById(R.id.txt_download_list_view).setOnClickListener(clickListener);
        findViewById(R.id.website_webview_refresh_view).setOnClickListener(clickListener);
        jsToggleButton = (ImageView)findViewById(R.id.website_webview_forbid_ad_view);
        jsToggleButton.setSelected(jsEnabled);
        jsToggleButton.setOnClickListener(clickListener);
    }

    /**
     * Resolves an empty title from the web view and records the page in history. It does nothing
     * while webView or its inner view is null.
     */
    private void updateTitle(String title) {
        try {
            if(webView != null) {
                BridgeWebView bridgeWebView = webView.getWebView();
                if(bridgeWebView != null) {
                    if(TextUtils.isEmpty(title)) {
                        title = bridgeWebView.getTitle();
                    }
                    saveHistory(title, bridgeWebView.getUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchText(String url) {
        if(!TextUtils.isEmpty(url)) {
            searchInput.setText(url);
            // Places the cursor at the end of the URL.
            searchInput.setSelection(url.length());
        }
    }

    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        protected void onSafeClick(View v) {
            switch(v.getId()) {
                case R.id.txt_download_list_view:
                    Intent downloadTxtListIntent = new Intent(WebSiteActivity.this, DownloadTxtListActivity.class);
                    startActivity(downloadTxtListIntent);
                    break;
                case R.id.search_close_btn:
                    // Emptying the text triggers afterTextChanged, which hides this button.
                    searchInput.setText("");
                    searchInput.requestFocus();
                    DownloadNavigator.hideSoftInput(searchInput, WebSiteActivity.this);
                    break;
                case R.id.txt_download_back_view:
                    webView = null;
                    finish();
                    break;
                case R.id.website_webview_back_view:
                    webView.goBack();
                    break;
                case R.id.website_webview_forward_view:
                    webView.goForward();
                    break;
                case R.id.website_webview_refresh_view:
                    // Refresh loads the current URL again through fixUrl and resets the search box
                    // to it.
                    String url = webView.getWebView().getUrl();
                    webView.loadUrl(ResourceUtils.fixUrl(url));
                    setSearchText(url);
                    break;

                case R.id.website_webview_forbid_ad_view:
                    try {
                        // The prompt text follows the flag, so it names the state the page is
                        // about to switch to.
                        String tips = jsEnabled ? ResourceUtils.getString(R.string.webview_forbid_js_txt) :
                                ResourceUtils.getString(R.string.webview_open_js_txt);

                        showTipDialog(WebSiteActivity.this, tips, new DialogTips.OnOkListener() {
                            @Override
                            public void onOk() {
                                // Example: starting from true, scripts are off; OK enables them,
                                // reloads the page, flips the flag to false and unselects the
                                // button.
                                webView.getWebView().getSettings().setJavaScriptEnabled(jsEnabled);
                                webView.getWebView().reload();
                                jsEnabled = !jsEnabled;
                                jsToggleButton.setSelected(jsEnabled);
                            }
                        }, null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.website_webview_collect_view:
                    // The selected state mirrors whether this URL is bookmarked, as kept by
                    // updateCollectState, addCollect and removeCollect.
                    if(collectButton.isSelected()) {
                        removeCollect();
                        ToastUtils.show(R.string.txt_download_remove_collect_txt);
                    } else {
                        addCollect();
                        ToastUtils.show(R.string.txt_download_add_collect_txt);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    /******************************************************************************
     **********************************Internal Method*****************************
     ******************************************************************************/
    private void saveHistory(final String title, final String url) {
        // Runs off the main thread. An earlier history row for the same URL is deleted before the
        // new one is saved, so each URL appears once, with its latest title. After saving, if the
        // count exceeds 30, one row (the first the query returns) is deleted: 30 entries plus a
        // new URL gives 31, and one deletion brings it back to 30.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataSupport.deleteAll(TxtCollect.class, "url = ? and type = ?", url, "SP_WEBVIEW_WEBSITE_HISTORY_KEY");
                    TxtCollect txtCollect = new TxtCollect();
                    // A null or empty title is stored as an empty string.
                    txtCollect.setTitle(TextUtils.isEmpty(title) ? "" : title);
                    txtCollect.setUrl(url);
                    txtCollect.setType("SP_WEBVIEW_WEBSITE_HISTORY_KEY");
                    txtCollect.save();

                    int ret = DataSupport.where("type = ?", "SP_WEBVIEW_WEBSITE_HISTORY_KEY").count(TxtCollect.class);

                    // keep at most 30 history entries
                    if(ret > 30) {
                        TxtCollect collect = DataSupport.where("type = ?", "SP_WEBVIEW_WEBSITE_HISTORY_KEY").findFirst(TxtCollect.class);
                        collect.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateCollectState(String url) {
        try {
            // Bookmarks share the TxtCollect table with history and are told apart by the type
            // column.
            int ret = DataSupport.where("url = ? and type = ?", url, "SP_WEBVIEW_WEBSITE_COLLECT_KEY").count(TxtCollect.class);
            collectButton.setSelected(ret > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshNavState() {
        updateNavButtons(false);
    }

    /**
     * Back is selected when forced or when the web view can go back; forward always follows
     * canGoForward. Nothing happens once webView is null.
     */
    private void updateNavButtons(boolean forceEnableGoBack) {
        try {
            if(webView != null) {
                backButton.setSelected(forceEnableGoBack || webView.getWebView().canGoBack());
                forwardButton.setSelected(webView.getWebView().canGoForward());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCollect() {
        try {
            // Saves the current URL and title as a bookmark row; an empty URL leaves the button
            // state unchanged.
            String url = webView.getWebView().getUrl();
            if(!TextUtils.isEmpty(url)) {
                TxtCollect txtCollect = new TxtCollect();
                txtCollect.setTitle(webView.getWebView().getTitle());
                txtCollect.setUrl(url);
                txtCollect.setType("SP_WEBVIEW_WEBSITE_COLLECT_KEY");
                txtCollect.save();
                collectButton.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCollect() {
        try {
            String url = webView.getWebView().getUrl();
            if(!TextUtils.isEmpty(url)) {
                // Deletes every bookmark row for this URL at once, so repeated saves are all
                // removed.
                DataSupport.deleteAll(TxtCollect.class, "url = ? and type = ?", url, "SP_WEBVIEW_WEBSITE_COLLECT_KEY");
                collectButton.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAd() {
        try {
            // When the config says this banner is not shown, the method returns and leaves the ad
            // layout as inflated.
            if(!AdConfig.getInstance().isBannerZhanwaiShown()) {
                return;
            }
            adLayout = findViewById(R.id.adview_layout);

            // The helper is created once and reused on later calls.
            if(adHelper == null) {
                adHelper = new ShelfAdManager();
            }

            adLayout.setVisibility(View.VISIBLE);

            adHelper.loadAds(this, adLayout, AdConfig.getInstance().getBannerZhanwai(), adCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Exceptions thrown while restoring state are logged instead of ending the screen.
            super.onRestoreInstanceState(savedInstanceState);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************
     **********************************Override***********************************
     ******************************************************************************/

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty. INVISIBLE keeps the button's space in the layout.
        if(s.toString().trim().length() == 0) {
            searchClearButton.setVisibility(View.INVISIBLE);
        } else {
            searchClearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action searches with the trimmed text through buildSearchUrl. The action is
        // always consumed, even when the text is empty and nothing loads.
        String keyword = searchInput.getText().toString().trim();

        if(!TextUtils.isEmpty(keyword)) {
            webView.loadUrl(ResourceUtils.buildSearchUrl(keyword));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy. The block is skipped when webView is already
        // null, as after the download-back button.
        if(webView != null) {
            try {
                webView.getWebView().removeAllViews();
                webView.getWebView().destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadRequest(String url, String contentDisposition, String mimeType, long contentLength,
                                  String contentType, String downloadName) {
        // The second argument carries the file name; shouldOverrideUrlLoading passes
        // extractFileName's result. It is URL-decoded so that escaped characters read normally.
        if(!TextUtils.isEmpty(contentDisposition)) {
            try {
                contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        final String fileName;
        // The extension follows the URL: a zip URL gets .zip appended when the name lacks it, and
        // anything else gets .txt. For a URL ending in book.zip, extractFileName gives book, which
        // becomes book.zip.
        if(ResourceUtils.isZipFile(url)) {
            if(!ResourceUtils.isZipFile(contentDisposition)) {
                contentDisposition += ".zip";
            }
        } else {
            if(!ResourceUtils.isTxtFile(contentDisposition)) {
                contentDisposition += ".txt";
            }
        }
        fileName = contentDisposition;

        // The download starts only after confirmation, using the final name and the original URL.
        showTipDialog(this, ResourceUtils.getString(R.string.create_txt_download_tips_txt, new Object[]{contentDisposition}), new DialogTips.OnOkListener() {
            @Override
            public void onOk() {
                DownloadService.startDownload(new TaskInfo(fileName, url));
            }
        }, null, false);
    }

    private String extractFileName(String url) {
        String result = "";

        if(!TextUtils.isEmpty(url)) {
            int fileNameStartIndex = 0;
            int fileNameEndIndex = 0;
            try {
                if(url.contains("/")) {
                    fileNameStartIndex = url.lastIndexOf("/") + 1;
                }
                if(url.contains(".")) {
                    fileNameEndIndex = url.lastIndexOf(".");
                }
                result = url.substring(fileNameStartIndex, fileNameEndIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(result)) {
                try {
                    result = URLDecoder.decode(result, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    /******************************************************************************
     **********************************Callback***********************************
     ******************************************************************************/
    private AdCloseListener adCallback = new AdCloseListener() {
        // Only event type 41 is handled: it hides the banner, records the closed flag in AdConfig
        // and destroys the helper. Other types are ignored.
        @Override
        public void onAdEvent(int adType) {
            switch (adType) {
                case 41:
                    try {
                        adLayout.setVisibility(View.GONE);
                        AdConfig.getInstance().bannerShelfClosed = true;
                        if(adHelper != null) {
                            adHelper.destroy();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
}
