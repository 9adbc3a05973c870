/*
 * Shows a disclaimer text loaded from the server. onCreate binds the views and then starts the
 * load. The load shows the loading panel, hands a Runnable to TaskExecutor that fetches the JSON,
 * and posts any non-empty text back to the text view. Every view change goes through
 * runOnUiThread, so it runs on the main thread whichever thread executes the task.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.utils.EventMessage;

import org.json.JSONObject;

public class DisclaimerActivity extends BaseActivity {

    private TextView disclaimerText;
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        initViews();
        // Must come after initViews, because both setLoadingVisible and the result Runnable use
        // loadingLayout and disclaimerText.
        loadDisclaimer();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_disclaimer_actionbar,R.string.set_disclaimer_txt);
        disclaimerText = (TextView) findViewById(R.id.disclaimer_content_txt);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    }

    private void loadDisclaimer(){
        setLoadingVisible(true);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject respones = DownloadManager.fetchJson(ApiUrls.getCopyrightUrl(),true,true);
                // A null response or an empty "data" field leaves the text view as it was. Control
                // still falls through to hide the loading panel.
                if (respones != null){
                    String text = respones.optString("data");
                    if (!TextUtils.isEmpty(text)){
                        // Every "{appname}" placeholder becomes the channel's app name, and each
                        // "&nbsp;" becomes four spaces, because the TextView shows the text as
                        // plain characters.
                        text = text.replace("{appname}",ChannelUtils.getAppName()).replace("&nbsp;","    ");
                        // The anonymous Runnable can only capture an effectively final variable,
                        // and text is reassigned above, so it is copied here.
                        final String finalText = text;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disclaimerText.setText(finalText);
                            }
                        });
                    }

                }
                // Reached for a null response and for empty text as well as for success, so the
                // panel is hidden once the fetch has returned.
                setLoadingVisible(false);
            }
        });
    }

    /**
     * Can be called from the task's thread because the visibility change is posted to the UI
     * thread. isVisible is final so the Runnable can capture it.
     */
    private void setLoadingVisible(final boolean isVisible){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(isVisible? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * This screen handles no events and no toolbar menu actions, so these BaseActivity hooks are
     * left empty.
     */
    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }
}
