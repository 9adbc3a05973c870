/*
 * Decides at each chapter end whether to show a read-over ad, and which ad network to use, by
 * rotating through the configured ad list. onChapterEnd checks the config switch and the time
 * since the last show. That time is restored from SpUtils on first use. If enough time has passed,
 * onChapterEnd posts rotateTask on a static Handler, which starts a load for the next AdItem by
 * type and records a new show time. Loads finish asynchronously, and their callbacks show an ad
 * only while pendingShow is still set, so reset() cancels shows that arrive late. The activity
 * from the latest onChapterEnd is kept and used by every loader and dialog.
 */
package com.nornenix.ebook.app.ad;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.utils.SpUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;
import com.xyz.mobads.sdk.ui.AdInsertScreenView;

import java.util.List;

import org.json.JSONObject;

public class ReadEndAdManager {
    private static ReadEndAdManager instance;
    /**
     * Static and created when the class loads, so it uses the looper of that thread. reset()
     * clears every task on it, including a queued rotation or the delayed show.
     */
    private static Handler handler = new Handler();
    /**
     * Compared with differences of System.currentTimeMillis, so it is in milliseconds. It stays 0
     * without a config object; every chapter end then passes the gap check, but rotateTask returns
     * at once because adItems is null.
     */
    private long intervalMs;
    private List<AdItem> adItems;
    /**
     * Only grows, and the entry used is rotateIndex modulo the list size. With two entries,
     * rotations go 0, 1, 0, 1.
     */
    private int rotateIndex;
    private long lastShowTime;
    /**
     * Set when a rotation starts and cleared only by reset(). Async load callbacks check it before
     * showing anything.
     */
    private boolean pendingShow;
    /**
     * Set once an AdInsertDialog is shown and cleared only by reset(), so later onAdShow callbacks
     * do not open a second dialog.
     */
    private boolean dialogShown;
    private AppCompatActivity activity;
    private NativeExpressAdView expressAdView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    InterstitialAD gdtInterstitial;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (adItems == null || adItems.size() == 0) {
                return;
            }

            try {
                int index = rotateIndex % adItems.size();
                AdItem adItem = adItems.get(index);
                String adType = adItem.getType();
                final String adId = adItem.getAdId();
                // This check stands alone, so an "swl" item starts the insert screen and then
                // matches nothing in the else-if chain below.
                if ("swl".equals(adType)) {
                    showInsertScreen(adItem);
                }
                if ("xl".equals(adType)) {
                    showRsInterstitial(adItem);
                } else if ("gle".equals(adType)) {
                    // "gle" and "gleins" share one path. It does nothing while an earlier
                    // InterstitialAd object is still held.
                    loadGoogleInterstitial(adId);
                } else if ("gleins".equals(adType)) {
                    loadGoogleInterstitial(adId);
                } else if ("gdt".equals(adType)) {
                    loadGdtInterstitial(adId);
                }
                // The index and the time advance as soon as a load is started, not when an ad
                // appears, so a failed load still uses up the interval. The time is stored as a
                // decimal string, which onChapterEnd parses back.
                rotateIndex++;
                lastShowTime = System.currentTimeMillis();
                SpUtils.getInstance().putString("SP_READ_END_AD_SHOW_LAST_TIME_KEY", String.valueOf(lastShowTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs once per process because the class is a singleton, so config read here is never
     * refreshed. A one-entry list gets its own contents added to it, so the modulo in rotateTask
     * steps over two entries.
     */
    private ReadEndAdManager() {
        JSONObject object = AdConfig.getInstance().getInsertPageReadOver();
        if (object != null) {
            intervalMs = AdConfig.getInstance().getInterval(object);
            adItems = AdConfig.getInstance().parseAdList(object);
            if (adItems != null && adItems.size() == 1) {
                adItems.addAll(adItems);
            }
        }
    }

    /**
     * The first call triggers the config read in the constructor.
     */
    public static ReadEndAdManager getInstance() {
        if (instance == null) {
            synchronized (ReadEndAdManager.class) {
                if (instance == null) {
                    instance = new ReadEndAdManager();
                }
            }
        }
        return instance;
    }

    private AdInsertScreenView insertScreenView;
    private AdInsertDialog insertDialog;

    /**
     * Example: with intervalMs 60000 and a last show 30 s ago, no rotation runs. Only a Google
     * interstitial that is already loaded is shown, after 500 ms.
     */
    public void onChapterEnd(AppCompatActivity activity) {
        try {
            if (!AdConfig.getInstance().isInsertPageReadOverShown()) return;

            // Restores the persisted time once. An empty stored value leaves 0, which always
            // passes the gap check. An unparsable value throws into the catch below and skips this
            // chapter end.
            if (lastShowTime == 0) {
                String timeStr = SpUtils.getInstance().getString("SP_READ_END_AD_SHOW_LAST_TIME_KEY", "");
                if (!TextUtils.isEmpty(timeStr)) {
                    lastShowTime = Long.parseLong(timeStr);
                }
            }
            this.activity = activity;
            if ((System.currentTimeMillis() - lastShowTime) > intervalMs) {
                pendingShow = true;
                // Posted rather than run directly, so the rotation runs on the handler's thread
                // after this call returns.
                handler.post(rotateTask);
            } else {
                // Inside the gap, an interstitial that loaded earlier but was never shown or
                // closed is still shown. This path does not check pendingShow.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRsInterstitial(AdItem adItem) {
        // Does nothing without an ad id. The show call gets the activity stored by onChapterEnd.
        if (adItem != null && !TextUtils.isEmpty(adItem.getAdId())) {
            RsSDK.getInstance().showInterstitialView(activity, adItem.getAdId())
                    .setWebTitleBar(R.color.colorPrimary, R.color.colorAccent);
        }
    }

    private void showInsertScreen(AdItem adItem) {
        try {
            // A new view each time. Its reference replaces the one that onAdShow later hands to
            // the dialog.
            insertScreenView = new AdInsertScreenView(activity, adItem, intervalMs);
            insertScreenView.setAdViewListener(splashListener);
            insertScreenView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnSplashAdListener splashListener = new OnSplashAdListener() {
        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {

        }

        @Override
        public void onAdShow() {
            // Wraps the shown insert screen in a dialog, unless one is already up.
            try {
                if (!dialogShown) {
                    showPopupAt(insertScreenView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdDismissed() {
            if (insertDialog != null) {
                insertDialog.dismiss();
            }
        }

        @Override
        public void onAdClick() {

        }
    };

    /**
     * Does nothing unless a rotation is pending. The dialog is created first so that setAdView
     * acts on the new instance.
     */
    private void showPopupAt(View view) {
        try {
            if (pendingShow) {
                showInsertDialog();
                insertDialog.setAdView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads only when no InterstitialAd is held, so a new id from a later item is
     * ignored until the listener clears the field.
     */
    private void loadGoogleInterstitial(String gleId) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(gleId);
            interstitialAd.setAdListener(googleAdClosingListener);
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows as soon as loading ends, gated by pendingShow. Clearing the field on failure or close
     * is what lets loadGoogleInterstitial build a new ad next time.
     */
    private AdListener googleAdClosingListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            showGoogleInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            interstitialAd = null;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            interstitialAd = null;
        }
    };

    private void showGoogleInterstitial() {
        if (pendingShow && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The close listener is attached only when isClosed is true for the read-over config. Closing
     * then dismisses the dialog and calls reset(), so the next rotation can show again.
     */
    private void showInsertDialog() {
        try {
            insertDialog = new AdInsertDialog();
            if (activity != null) {
                insertDialog.show(activity.getSupportFragmentManager(), "insertDialog");
                dialogShown = true;
                if (AdConfig.getInstance().isClosed(AdConfig.getInstance().getInsertPageReadOver())) {
                    insertDialog.setCloseListener(new AdCloseListener() {
                        @Override
                        public void onAdEvent(int code) {
                            insertDialog.dismiss();
                            reset();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                if (!dialogShown) {
                    showPopupAt(expressAdView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

        }
    };

    /**
     * Clears both flags so late load callbacks skip showing. It also drops every pending task on
     * the shared static handler.
     */
    public void reset() {
        pendingShow = false;
        dialogShown = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call destroys any previous InterstitialAD and loads a new one. onADReceive shows it
     * only while pendingShow is set, and a failure is only logged.
     */
    private void loadGdtInterstitial(String gdtId) {
        // 1.初始化InterstitialAD
        InterstitialAD iad = createGdtInterstitial(gdtId);

        // 2.拉取广告
        iad.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }

            /**
             * 插屏广告加载成功的回调
             */
            @Override
            public void onADReceive() {
                Log.i("AD_DEMO", "onADReceive");
                if (gdtInterstitial != null && pendingShow) {
                    // 4.展示广告
                    gdtInterstitial.show();
                }
            }

        });

        iad.loadAD();
    }

    /**
     * 创建InterstitialAD
     **/
    private InterstitialAD createGdtInterstitial(String gdtId) {
        // 销毁上一个InterstitialAD
        if (null != gdtInterstitial) {
            gdtInterstitial.closePopupWindow();
            gdtInterstitial.destroy();
            gdtInterstitial = null;
        }
        // 创建InterstitialAD
        if (null == gdtInterstitial) {
            gdtInterstitial = new InterstitialAD(activity, AppGlobals.placeholderCode, gdtId);
        }
        return gdtInterstitial;
    }
}
