/*
 * Rotates ads in one bookshelf grid cell, alternating between two ad SDKs by the item type.
 * startRotationWithFlag parses the ad list and interval on the shared TaskExecutor, then posts
 * rotateTask to the handler. Each tick shows the next item and swaps the cell's cover, title,
 * optional new flag and click listener. The paused and editMode flags are read on every tick and
 * click, so pauseRotation, resumeRotation and setEditMode take effect without a restart.
 * stopRotation drops pending ticks, and resumeRotation alone never reposts them.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.BookImageView;
import com.draravio.ad.adsdk.RsSDK;
import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;
import com.xyz.mobads.sdk.ui.NativeAdManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ShelfAdController {

    private Context context;
    private View rootView;
    private BookImageView coverImage;
    private TextView titleView;
    private ImageView newFlagView;
    private BqAdView currentAd;
    private boolean paused;
    private boolean showNewFlag;
    private boolean editMode;
    private long intervalMs;
    /**
     * Created when the controller is, so it runs rotateTask on that thread's looper, not on the
     * executor that parses the config.
     */
    private Handler handler = new Handler();
    private List<AdItem> adItems;
    private int rotateIndex;
    /**
     * Reschedules itself before doing any work, so a failed show or a paused tick still keeps the
     * cycle alive. With intervalMs of zero or less it runs only once.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (intervalMs > 0) {
                handler.postDelayed(rotateTask, intervalMs);
            }
            if (!paused) {
                try {
                    // The modulo wraps the index through the list, e.g. with 3 items a rotateIndex
                    // of 4 shows item 1.
                    int index = rotateIndex % adItems.size();
                    AdItem adItem = adItems.get(index);
                    String adType = adItem.getType();
                    final String adId = adItem.getAdId();
                    // Types other than "swl" and "xl" show nothing, but the index still advances
                    // past them.
                    if ("swl".equals(adType)) {
                        showNativeAd(adId, adType);
                    } else if ("xl".equals(adType)) {
                        showShujiaAd(adId, adType);
                    }
                    // Skipped when a show throws, so the same item is tried again on the next
                    // tick.
                    rotateIndex++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void startRotation(Context context, View rootView, JSONObject object) {
        startRotationWithFlag(context, rootView, object, false);
    }

    /**
     * Needs rootView to hold the grid cell views, and context to be an Activity for the "xl" path.
     * The cast in showShujiaAd throws otherwise, and rotateTask catches that.
     */
    public void startRotationWithFlag(Context context, View rootView, JSONObject object, boolean showNew) {
        this.context = context;
        this.rootView = rootView;
        this.showNewFlag = showNew;
        com.xyz.mobads.sdk.executor.TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                adItems = AdConfig.getInstance().parseAdList(object);
                if (adItems != null) {
                    // A single-item list is appended to itself before rotation starts.
                    if (adItems.size() == 1) {
                        adItems.addAll(adItems);
                    }
                    intervalMs = AdConfig.getInstance().getInterval(object);
                }

                // A null or empty list never starts the rotation, so the cell keeps whatever it
                // already shows.
                if (adItems != null && adItems.size() > 0) {
                    // Hands the first tick back to the handler's thread, where the views are
                    // touched.
                    handler.post(rotateTask);
                }
            }
        });
    }

    public void setEditMode(boolean bl) {
        this.editMode = bl;
    }

    /**
     * Views are looked up once and cached, so showNewFlag counts only if it is set before the
     * first show.
     */
    private void showNativeAd(final String adId, final String adType) {
        if (coverImage == null) {
            coverImage = (BookImageView) rootView.findViewById(R.id.item_book_shlef_grid_head);
        }

        if (titleView == null) {
            titleView = (TextView) rootView.findViewById(R.id.item_book_shlef_grid_name);
        }

        if (showNewFlag && newFlagView == null) {
            newFlagView = (ImageView) rootView.findViewById(R.id.item_book_shelf_new_flag_view);
        }

        NativeAdManager.getInstance().getNetiveInfo(adId, new OnNetiveInfoListener() {
            @Override
            public void onInfo(final BqAdView adView) {
                try {
                    if (rootView != null && adView != null) {
                        // Only native ads update currentAd, the fallback that openAd uses when
                        // given null.
                        currentAd = adView;
                        if (coverImage != null) {
                            // The image loader also gets the ad id, type and rotation interval,
                            // along with the cover view.
                            BqImageLoader.getInstance().loadAdImage(adId, adView, coverImage, ImageLoaderHelper.adImageOptions, adType, intervalMs, null);
                        }

                        if (titleView != null) {
                            titleView.setText(adView.getAdtitle());
                        }
                        if (newFlagView != null) {
                            newFlagView.setVisibility(View.VISIBLE);
                        }

                        // Each successful ad replaces the previous listener, so a click always
                        // goes to the ad on screen.
                        rootView.setOnClickListener(new ShelfAdClickListener(adView));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void showShujiaAd(final String adId, final String adType) {
        if (coverImage == null) {
            coverImage = (BookImageView) rootView.findViewById(R.id.item_book_shlef_grid_head);
        }

        if (titleView == null) {
            titleView = (TextView) rootView.findViewById(R.id.item_book_shlef_grid_name);
        }

        if (showNewFlag && newFlagView == null) {
            newFlagView = (ImageView) rootView.findViewById(R.id.item_book_shelf_new_flag_view);
        }

        RsSDK.getInstance().showAdShujia((Activity) context, adId, new OnShujiaLisener() {
            @Override
            public void onShujiaSuccess(final Shujia shujia, int i) {
                try {
                    if (rootView != null && shujia != null) {
                        if (coverImage != null) {
                            coverImage.setImageBitmap(shujia.getBitmap());
                        }

                        if (titleView != null) {
                            titleView.setText(shujia.getTitle());
                        }

                        if (newFlagView != null) {
                            newFlagView.setVisibility(View.VISIBLE);
                        }

                        // A plain listener, unlike the native path's SafeClickListener. In edit
                        // mode it posts the edit event instead of opening the jump URL.
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (editMode) {
                                    EventMessage message = new EventMessage();
                                    message.setKey(EventType.SHELF_AD_EDIT_CLICK);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(message);
                                } else {
                                    RsWebviewActivity.startAct((Activity) context, shujia.getJumpUrl()
                                            , R.color.colorPrimary, R.color.colorPrimary, R.drawable.txtdl_close);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShujiaFail(int i) {

            }
        });
    }

    /**
     * Keeps the ad that was on screen when the listener was attached, and checks editMode at click
     * time.
     */
    private class ShelfAdClickListener extends SafeClickListener {

        private BqAdView ad;

        public ShelfAdClickListener(BqAdView ad) {
            this.ad = ad;
        }

        @Override
        protected void onSafeClick(View view) {
            if (editMode) {
                EventMessage message = new EventMessage();
                message.setKey(EventType.SHELF_AD_EDIT_CLICK);
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
            } else {
                openAd(ad);
            }
        }
    }

    /**
     * Only when checkGoBookDetailOrActivity returns false does it fall through to the ad URL, and
     * a null or empty URL then does nothing.
     */
    public void openAd(BqAdView adView) {
        if (adView == null) {
            adView = currentAd;
        }

        if (!AdManager.getInstance().checkGoBookDetailOrActivity(context, adView)) {
            if (adView != null && !TextUtils.isEmpty(adView.getAdurl())) {
                try {
                    // An APK download starts only when getBrowser is "1" and the URL ends in
                    // ".apk" or ".APK". A mixed-case ending such as ".Apk" goes to openBrowser, as
                    // does any other browser value.
                    if ("1".equals(adView.getBrowser())) {
                        if (adView.getAdurl().endsWith(".apk") || adView.getAdurl().endsWith(".APK")) {
                            downloadApk(adView.getAdurl(), adView.getAdtitle());
                        } else {
                            AdManager.getInstance().openBrowser(context, adView);
                        }
                    } else {
                        AdManager.getInstance().openBrowser(context, adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the ad title as the file name, with a notification and auto-install. The listener
     * callbacks are empty, so progress and errors are not reported back here.
     */
    private void downloadApk(String url, String title) {
        DownloadManager.with(context)
                .url(url)
                .fileName(title)
                .showNotification(true)
                .autoInstall(true)
                .start(new DownloadListener2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long now, long max) {

                    }

                    @Override
                    public void onSuccess(File file, String s) {

                    }

                    @Override
                    public void onError(Exception e, String err) {

                    }
                });
    }

    public void resumeRotation() {
        this.paused = false;
    }

    public void pauseRotation() {
        this.paused = true;
    }

    /**
     * Removes every pending callback on the handler, so only a new startRotation call restarts the
     * cycle.
     */
    public void stopRotation() {
        this.paused = true;
        handler.removeCallbacksAndMessages(null);
    }
}
