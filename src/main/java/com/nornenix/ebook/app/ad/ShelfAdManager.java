/*
 * Rotates a banner on the bookshelf through the configured ad entries, picking a loader for each
 * entry's type from several ad SDKs. loadAds parses the config on a background executor, works out
 * the timing and the close-button setting, and posts rotateTask. Each tick hands the next entry to
 * its type's loader, and every loader puts its view into adContainer. When all entries are "gdt",
 * rotateTask runs once and the banner view refreshes itself. pause, resume and destroy pass on to
 * the active Google AdView and RsSDK banner.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.executor.TaskExecutor;
import com.xyz.mobads.sdk.listener.OnAdViewListener;
import com.xyz.mobads.sdk.ui.AdBannerView;

import java.util.List;

import org.json.JSONObject;

/**
 * 书架广告管理
 */
public class ShelfAdManager {

    private Activity activity;
    private List<AdItem> adConfigs;
    private Handler handler = new Handler();
    private boolean paused;
    /**
     * True when every entry is "gdt"; then rotateTask stops rescheduling and loadGdtBanner turns
     * on the SDK's own refresh.
     */
    private boolean onlyGdt = false;
    /**
     * Incremented after every tick, even when loading throws, so a failing entry is skipped on the
     * next tick.
     */
    private int adIndex;
    /**-------------------------- 刷新 --------------------------**/
    private long refreshInterval;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (!onlyGdt && refreshInterval > 0) {
                handler.postDelayed(rotateTask, refreshInterval);
            }
            if (paused) {
                return;
            }
            try {
                int size = adConfigs.size();
                // With entries [swl, gle], adIndex 0, 1, 2 selects swl, gle, swl.
                int currentIndex = adIndex % size;
                AdItem adItem = adConfigs.get(currentIndex);
                String adtype = adItem.getType();
                String adid = adItem.getAdId();
                // The type-to-loader mapping is fixed here: "swl" uses AdBannerView, "xl" uses
                // RsSDK, "gle" uses the Google AdView, and "gdt" uses BannerView.
                if ("swl".equals(adtype)) {
                    loadXlBanner(adItem);
                } else if ("xl".equals(adtype)) {
                    loadRsBanner(adItem);
                } else if ("gle".equals(adtype)) {
                    loadGleBanner(adid);
                } else if ("gdt".equals(adtype)) {
                    loadGdtBanner(adid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adIndex++;
        }
    };

    /**-------------------------- AD --------------------------**/
    private int bannerStyle;
    /**
     * Id of the last RsSDK banner shown, used by pause, resume and destroy. Null until an "xl"
     * entry has been shown, and cleared again by destroy.
     */
    private String currentAdId;
    private View rootView;
    private LinearLayout adContainer;
    //是否展示关闭按钮
    private boolean showCloseButton;
    private AdCloseListener adClickListener;
    //广点通
    private BannerView gdtBannerView;
    private AdBannerView bannerView;
    //谷歌
    private AdView gleAdView;

    /**
     * The try only covers scheduling; exceptions inside the executor task are not caught here.
     */
    public void loadAds(final Activity activity, final View rootView, final JSONObject json, AdCloseListener listener) {
        try {
            this.activity = activity;
            this.rootView = rootView;
            this.adClickListener = listener;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    adConfigs = AdConfig.getInstance().parseAdList(json);
                    if (adConfigs != null) {
                        if (adConfigs.size() == 1) {
                            // Appends the list to itself, so a single entry appears twice.
                            adConfigs.addAll(adConfigs);
                        }
                        refreshInterval = AdConfig.getInstance().getInterval(json);
                        showCloseButton = AdConfig.getInstance().isClosed(json);
                        //是否全部为广点通广告
                        boolean boo = true;
                        // Starts at true and ANDs in each entry: [gdt, gdt] gives true, while
                        // [gdt, gle] gives false.
                        for (AdItem adItem : adConfigs) {
                            boo = "gdt".equals(adItem.getType()) && boo;
                        }
                        onlyGdt = boo;
                        bannerStyle = AdConfig.getInstance().getBannerHeight();
                        // The check is re-read through the outer instance, and rotation starts
                        // only when there is a root view and at least one entry.
                        if (ShelfAdManager.this.rootView != null && adConfigs != null && adConfigs.size() > 0) {
                            adContainer = (LinearLayout) ShelfAdManager.this.rootView.findViewById(R.id.view_shelf_adview_layout);
                            handler.post(rotateTask);
                            //广告关闭按钮处理
                            setupCloseButton();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread, so the view work is posted to the handler.
     */
    private void setupCloseButton() {
        try {
            if (showCloseButton) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView closeButton = (ImageView) rootView.findViewById(R.id.adview_close_bt);
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                            closeButton.setOnClickListener(new SafeClickListener() {
                                @Override
                                protected void onSafeClick(View v) {
                                    if (adClickListener != null) {
                                        // Reports event code 41 to the caller's listener; this
                                        // class does not hide the banner itself.
                                        adClickListener.onAdEvent(41);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期相关
     **/
    public void pause() {
        // Ignored until a config list has loaded.
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = true;
        if (gleAdView != null) {
            gleAdView.pause();
        }
        if (!TextUtils.isEmpty(currentAdId)) {
            // Forwarded only when an RsSDK banner has been shown.
            RsSDK.getInstance().onPause(new String[]{currentAdId});
        }
    }

    /**
     * Ignored until a config list has loaded.
     */
    public void resume() {
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = false;
        if (gleAdView != null) {
            gleAdView.resume();
        }
        if (!TextUtils.isEmpty(currentAdId)) {
            RsSDK.getInstance().onResume(new String[]{currentAdId});
        }
    }

    public void destroy() {
        // Ignored until a config list has loaded.
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = true;
        if (gleAdView != null) {
            gleAdView.destroy();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
        }
        if (!TextUtils.isEmpty(currentAdId)) {
            RsSDK.getInstance().removeBanner(new String[]{currentAdId});
            // Cleared so a later pause or resume does not call RsSDK for a banner that has been
            // removed.
            currentAdId = null;
        }
        // Drops pending rotateTask ticks and any close-button setup still queued.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * ---------------------- SDK横幅广告加载 ----------------------
     **/
    //广点通横幅加载
    private void loadGdtBanner(String adid) {
        // A new BannerView is built on every tick; the old one is not destroyed here but drops out
        // of the container in addBannerView.
        gdtBannerView = new BannerView(activity, ADSize.BANNER, AppGlobals.placeholderCode, adid);
        //仅有广点通广告时由SDK自行刷新（至少30秒），否则关闭SDK刷新
        int seconds = 0;
        if (onlyGdt) {
            // The interval in milliseconds becomes whole seconds with a floor of 30: 20000 gives
            // 30 and 45000 gives 45. When other types are mixed in, it stays 0.
            seconds = (int) (refreshInterval / 1000);
            if (seconds < 30) {
                seconds = 30;
            }
        }
        gdtBannerView.setRefresh(seconds);
        gdtBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADReceiv() {

            }
        });
        // Added to the container before loadAD.
        addBannerView(gdtBannerView);
        gdtBannerView.loadAD();

    }

    //swl横幅广告加载
    private void loadXlBanner(AdItem adItem) {
        try {
            // The view is added only once adViewListener.onSuccess fires, which adds whatever
            // bannerView holds at that moment.
            bannerView = new AdBannerView(activity, adItem, refreshInterval, false);
            bannerView.setAdViewListener(adViewListener);
            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //RsSDK横幅广告加载
    private void loadRsBanner(AdItem item) {
        try {
            // Stored before showing so the lifecycle methods can address this banner.
            currentAdId = item.getAdId();
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // Removes any earlier banner with this id before showing it again into the cleared
            // container, using bannerStyle from AdConfig.
            RsSDK.getInstance().removeBanner(new String[]{currentAdId});
            RsSDK.getInstance().showAdBanner(activity, currentAdId, adContainer, bannerStyle).setWebTitleBar(R.color.colorPrimary, R.color.colorAccent, R.drawable.txtdl_close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //GLE横幅广告加载
    private void loadGleBanner(String adid) {
        try {
            // Releases the previous AdView before building a new one.
            if (gleAdView != null) {
                gleAdView.destroy();
            }
            gleAdView = new AdView(activity);
            gleAdView.setAdUnitId(adid);
            gleAdView.setAdSize(AdSize.SMART_BANNER);
            gleAdView.setAdListener(gleAdListener);
            addBannerView(gleAdView);
            gleAdView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnAdViewListener adViewListener = new OnAdViewListener() {

        @Override
        public void onSuccess(String adid) {
            addBannerView(bannerView);
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {

        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdSwitch(int index) {

        }

        @Override
        public void onAdClose() {

        }

        @Override
        public void onAdClick() {

        }

    };

    private com.google.android.gms.ads.AdListener gleAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }
    };

    /**
     * Keeps at most one banner view in the container; every loader goes through here.
     */
    private void addBannerView(View view) {
        try {
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
