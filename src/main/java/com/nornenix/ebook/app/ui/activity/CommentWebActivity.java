/*
 * Shows a web comment page in a ProgressBarWebView under a title-only top bar. launch puts the
 * title and address into the intent, onCreate reads them back, builds the views and loads the
 * address, and the web client reloads that same address once navigation reaches the Disqus
 * login-success page.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.browse.BrowseWebViewClient;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;

import java.util.Map;

public class CommentWebActivity extends BaseActivity {

    private String title;
    private String url;
    private ProgressBarWebView webView;

    /**
     * The extra keys "title" and "url" must match the ones read in onCreate; the start goes
     * through AppNavigator rather than calling context.startActivity directly.
     */
    public static void launch(Context context,String title,String url){
        Intent intent=new Intent(context,CommentWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        AppNavigator.getInstance().startActivity(context,intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_web);
        // Either extra is null if the activity is started without launch; both are kept in fields
        // because initViews and loadUrl read them later.
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        // initViews must run before loadUrl, since loadUrl uses the webView field that initViews
        // assigns.
        initViews();
        loadUrl();
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    private void initViews(){
        initTopBarOnlyTitle(R.id.comment_web_actionbar, title);
        webView = (ProgressBarWebView) findViewById(R.id.comment_web_webview);
        webView.setWebViewClient(new BrowseWebViewClient(webView.getWebView()) {
            @Override
            public String onUrlLoading(String url) {
                // Reload the comment page once the Disqus login has completed
                if (url.contains("https://disqus.com/next/login-success")){
                    CommentWebActivity.this.loadUrl();
                }
                return null;
            }

            @Override
            @NonNull
            public Map<String, String> getRequestHeaders(String url) {
                return null;
            }

        });
    }

    /**
     * Loads only the address from the launching intent, so calling it again from the web client
     * returns to the starting comment page rather than the current one.
     */
    private void loadUrl(){
        webView.loadUrl(url);
    }
}
