/*
 * Rotates a text ad inside the shelf's ad layout, picking each entry from a list parsed from the
 * caller's JSON config. init parses the list, interval and close flag on TaskExecutor, then posts
 * refreshRunnable and the close-button setup to the instance handler, so both run in that order on
 * its thread. Each tick replaces the container's child with either an AdTextView or an RsSDK text
 * link. The close button only forwards an event code to the callback.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.executor.TaskExecutor;
import com.xyz.mobads.sdk.ui.AdTextView;

import java.util.List;

import org.json.JSONObject;

/**
 *  notes:书架文字广告
 **/
public class BookShelfTextAd {
    /**
     * One handler per instance, bound to the looper of the thread that runs the constructor.
     */
    private Handler handler;
    private List<AdItem> adList;
    private long refreshInterval;
    private LinearLayout container;
    private int adIndex;
    private AdTextView textAd;
    private View rootView;
    private Activity activity;
    private boolean paused;
    private boolean showCloseButton;
    private AdCloseListener callback;

    public BookShelfTextAd() {
        handler = new Handler();
    }
    
    /**
     * A null JSON object, a null view or an empty list leaves nothing scheduled; the container is
     * looked up only once the list is known to be non-empty.
     */
    public void init(Activity activity, View view, final JSONObject jsonObject, AdCloseListener callback) {
        this.activity = activity;
        this.rootView = view;
        this.callback = callback;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (jsonObject != null) {
                    adList = AdConfig.getInstance().parseAdList(jsonObject);
                    if (adList != null) {
                        // 只有一条时复制一份，便于轮播
                        if (adList.size() == 1) {
                            adList.addAll(adList);
                        }
                        refreshInterval = AdConfig.getInstance().getInterval(jsonObject);
                        showCloseButton = AdConfig.getInstance().isClosed(jsonObject);
                    }

                    if (rootView != null && adList != null && adList.size() > 0) {
                        container = rootView.findViewById(R.id.view_shelf_adview_layout);
                        handler.post(refreshRunnable);
                        // Posted after refreshRunnable on the same handler, so the first ad is in
                        // place before the close button is set up.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setupCloseButton();
                            }
                        });
                    }
                }
            }
        });
    }

    private void setupCloseButton() {
        try {
            if (showCloseButton) {
                // Shown only when the config enables closing; otherwise the button keeps the
                // visibility set by the layout.
                ImageView closeBt = rootView.findViewById(R.id.adview_close_bt);
                if (closeBt != null) {
                    closeBt.setVisibility(View.VISIBLE);
                    closeBt.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View view) {
                            if (callback != null) {
                                // Passes event code 40 to the callback; nothing else happens here,
                                // and a null callback makes the click do nothing.
                                callback.onAdEvent(40);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshInterval > 0) {
                handler.postDelayed(refreshRunnable, refreshInterval);
            }
            if (!paused) {
                try {
                    // Example: two entries and adIndex 5 give position 1; with one configured
                    // entry the list holds it twice.
                    int position = adIndex % adList.size();
                    AdItem data = adList.get(position);
                    String type = data.getType();
                    String adId = data.getAdId();
                    if ("swl".equals(type)) {
                        try {
                            // A new AdTextView is built on every swl tick and replaces the
                            // previous one.
                            textAd = new AdTextView(activity, adId);
                            textAd.setTxtGravity(Gravity.LEFT);
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }
                            container.addView(textAd);
                            textAd.loadAd();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if ("xl".equals(type)) {
                        try {
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }

                            RsSDK.getInstance().showAdTextLink(activity, adId, container, Color.parseColor("#12B7F5"), 15)
                                    .setWebTitleBar(R.color.colorPrimary, R.color.colorAccent, R.drawable.txtdl_close);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Outside the try, so the index advances even when a load throws; unknown types
                // also advance it and leave the previous content in place.
                adIndex++;
            }
        }
    };

    public void pause() {
        if (adList != null && adList.size() != 0) {
            paused = true;
        }
    }

    public void resume() {
        if (adList != null && adList.size() != 0) {
            paused = false;
        }
    }

    public void destroy() {
        // Unlike pause and resume, this runs even with an empty list; clearing adList also makes a
        // later resume leave paused set.
        paused = true;
        handler.removeCallbacksAndMessages(null);
        adList = null;
    }
}
