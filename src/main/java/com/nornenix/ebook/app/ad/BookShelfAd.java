/*
 * Rotates a single native ad slot on the book shelf through a list of ad entries from AdConfig,
 * replacing the contents of one LinearLayout container on each tick. init parses the list on
 * TaskExecutor, then posts refreshRunnable to the shared handler. refreshRunnable reschedules
 * itself every refreshInterval and dispatches each entry by its type string to one of four
 * loaders. Each loader puts its own view in the container: either a reusable inflated shelf-item
 * view filled from the ad data, or a view supplied by an ad SDK. pause and resume only gate
 * loading while the timer keeps firing, and destroy stops the timer and destroys the express
 * views. Every click path checks the VIP flag first, which turns the click into a VIP_AD_CLICKED
 * event instead of opening the ad.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.widget.BookImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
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
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *  Notes:书架原生广告
 **/
public class BookShelfAd {
    /**
     * Static, so one handler is shared by every instance; new Handler() binds to the looper of the
     * thread that initializes the class, and all loads and view changes posted here run on it.
     */
    private static Handler handler = new Handler();
    /**
     * Minimum gap in milliseconds between two handled clicks on an swl ad; it is public and
     * non-final, so a change affects all instances.
     */
    public static int CLICK_INTERVAL = 1000;
    /**
     * Delay in milliseconds between rotations, read from AdConfig; zero or less means
     * refreshRunnable runs once and never reschedules.
     */
    private long refreshInterval;
    private List<AdItem> adList;
    /**
     * Shelf-item layout inflated by the first swl or xl load and reused for every later one; the
     * view fields below are looked up from it once and cached.
     */
    private View adView;
    private Context context;
    private LinearLayout container;
    private BookImageView coverImage;
    private TextView descView;
    private TextView timeView;
    private TextView titleView;
    private NativeExpressAD nativeExpressAD;
    /**
     * Rotation counter, taken modulo the list size to pick the next entry; it only advances when
     * the loader call returns without throwing.
     */
    private int adIndex;
    private ImageView newFlagView;
    private boolean paused;
    private NativeExpressADView nativeExpressADView;
    private boolean isVip;
    private long lastClickTime = 0;  // 用于点击事件最小间隔
    private AdSize adSize;
    private NativeExpressAdView nativeExpressAdView;

    /**
     * context must be an Activity for the xl path, which casts it. The list is fetched off the
     * calling thread, and nothing is ever shown if the config yields a null or empty list.
     */
    public void init(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = AdConfig.getInstance().getShelfNative();

                adList = AdConfig.getInstance().parseAdList(jsonObject);
                if (adList != null) {
                    // 只有一条时复制一份，便于轮播
                    if (adList.size() == 1) {
                        adList.addAll(adList);
                    }
                    refreshInterval = AdConfig.getInstance().getInterval(jsonObject);
                    if (adList != null && adList.size() > 0) {
                        // Hands off to the handler so the first load and every view change happen
                        // on its thread, not the executor's.
                        handler.post(refreshRunnable);
                    }
                }
            }
        });
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules before loading, so the timer keeps running while paused and after a load
            // throws.
            if (refreshInterval > 0) {
                handler.postDelayed(refreshRunnable, refreshInterval);
            }
            if (!paused) {
                try {
                    // Example: with three entries and adIndex 4, position is 4 % 3 = 1, the second
                    // entry; with one configured entry the duplicated list alternates between two
                    // copies of it.
                    int position = adIndex % adList.size();
                    AdItem adData = adList.get(position);
                    String type = adData.getType();
                    String adId = adData.getAdId();
                    // An unknown type loads nothing but still advances adIndex, so the slot keeps
                    // its previous content until the next tick.
                    if ("swl".equals(type)) {
                        loadSwlAd(adId, type);
                    }
                    else if ("gle".equals(type)) {
                        loadGleAd(adId);
                    }
                    else if ("xl".equals(type)) {
                        loadXlAd(adId, type);
                    }
                    else if ("gdt".equals(type)) {
                        loadGdtAd(adId);
                    }

                    adIndex++;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ADSize buildAdSize() {
        int width = ADSize.FULL_WIDTH;
        int height = ADSize.AUTO_HEIGHT;
        return new ADSize(width, height); // 消息流样式使用的是: 浮动with =-1 ,高度为 自适应
    }

    /**
     * Builds a new NativeExpressAD on every rotation and requests one ad; the result arrives later
     * in nativeAdListener.onADLoaded, which swaps it into the container.
     */
    private void loadGdtAd(String placementId) {
        nativeExpressAD = new NativeExpressAD(context, buildAdSize(), AppGlobals.placeholderCode, placementId, nativeAdListener);
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        // 调用加载广告函数，参数为加载广告的条数
        nativeExpressAD.loadAD(1);
    }

    /**
     * Only onADLoaded acts; failure, render, exposure and click callbacks are empty, so a failed
     * load leaves the previous ad in place.
     */
    private NativeExpressAD.NativeExpressADListener nativeAdListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onNoAD(AdError adError) {

        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            // The field holds only the latest view, so the previous one is destroyed before it is
            // replaced.
            if (nativeExpressADView != null) {
                nativeExpressADView.destroy();
            }
            // loadAD(1) asked for a single ad, so only the first element is used.
            nativeExpressADView = list.get(0);
            nativeExpressADView.render();

            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(nativeExpressADView);
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }
    };

    /**
     * Fills the shared shelf-item view from the BqAdView that NativeAdManager returns. The view
     * lookups happen before the request, so the callback only sets text, image and click handling,
     * and a failed request changes nothing.
     */
    private void loadSwlAd(final String adId, final String type) {
        if (adView == null) {
            int resId;
            // Shelf mode 0 picks the full list layout and any other value the small one; the
            // choice is made only when adView is first inflated.
            if (UserSettings.getInstance().getShelfMode() == 0) {
                resId = R.layout.include_book_shelf_list;
            } else {
                resId = R.layout.include_book_shelf_list_small;
            }

            adView = View.inflate(context, resId, null);
        }
        if (coverImage == null) {
            coverImage = adView.findViewById(R.id.item_book_shlef_grid_head);
        }
        if (titleView == null) {
            titleView = adView.findViewById(R.id.item_book_shlef_grid_name);
        }
        if (descView == null) {
            descView = adView.findViewById(R.id.item_book_shelf_new_capter_txt);
        }
        if (timeView == null) {
            timeView = adView.findViewById(R.id.item_book_shelf_new_capter_time_txt);
        }
        if (newFlagView == null) {
            newFlagView = adView.findViewById(R.id.item_book_shelf_new_flag_view);
        }

        NativeAdManager.getInstance().getNetiveInfo(adId, new OnNetiveInfoListener() {
            @Override
            public void onInfo(BqAdView ad) {
                try {
                    if (adView != null) {
                        if (ad != null) {
                            // Keeps exactly one ad view in the container; when adView was the
                            // previous child, removeAllViews also detaches it so addView can take
                            // it again.
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }

                            container.addView(adView);
                            if (coverImage != null) {
                                BqImageLoader.getInstance().loadAdImage(adId, ad, coverImage, ImageLoaderHelper.defaultOptions, type, refreshInterval, null);
                            }
                            if (titleView != null) {
                                titleView.setText(ad.getAdtitle());
                            }
                            if (descView != null) {
                                descView.setText(ad.getAddesc());
                            }
                            if (timeView != null) {
                                // The time field shows when the load happened, not a value from
                                // the ad.
                                timeView.setText(DateUtils2.formatTime(System.currentTimeMillis()));
                            }
                            if (newFlagView != null && newFlagView.getVisibility() != View.VISIBLE) {
                                newFlagView.setVisibility(View.VISIBLE);
                            }
                            // The listener goes on the container rather than adView and is
                            // replaced on each successful load, so it always carries the latest
                            // ad.
                            container.setOnClickListener(new BookShelfClickListener(ad));
                        }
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

    /**
     * Same view setup as loadSwlAd, with the ad supplied by RsSDK. If context is not an Activity,
     * the cast throws into refreshRunnable's catch before adIndex++, so the same entry is retried
     * on the next tick.
     */
    private void loadXlAd(final String adId, final String type) {
        if (adView == null) {
            int resId;
            if (UserSettings.getInstance().getShelfMode() == 0) {
                resId = R.layout.include_book_shelf_list;
            } else {
                resId = R.layout.include_book_shelf_list_small;
            }

            adView = View.inflate(context, resId, null);
        }
        if (coverImage == null) {
            coverImage = adView.findViewById(R.id.item_book_shlef_grid_head);
        }
        if (titleView == null) {
            titleView = adView.findViewById(R.id.item_book_shlef_grid_name);
        }
        if (descView == null) {
            descView = adView.findViewById(R.id.item_book_shelf_new_capter_txt);
        }
        if (timeView == null) {
            timeView = adView.findViewById(R.id.item_book_shelf_new_capter_time_txt);
        }
        if (newFlagView == null) {
            newFlagView = adView.findViewById(R.id.item_book_shelf_new_flag_view);
        }
        RsSDK.getInstance().showAdShujia((Activity)context, adId, new OnShujiaLisener() {
            @Override
            public void onShujiaSuccess(final Shujia ad, int index) {
                try {
                    if (adView != null) {
                        if (ad != null) {
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }

                            container.addView(adView);
                            if (coverImage != null) {
                                coverImage.setImageBitmap(ad.getBitmap());
                            }
                            if (titleView != null) {
                                titleView.setText(ad.getTitle());
                            }
                            if (descView != null) {
                                descView.setText(ad.getDescription());
                            }
                            if (timeView != null) {
                                timeView.setText(DateUtils2.formatTime(System.currentTimeMillis()));
                            }
                            if (newFlagView != null && newFlagView.getVisibility() != View.VISIBLE) {
                                newFlagView.setVisibility(View.VISIBLE);
                            }
                            // Unlike the swl path, this listener has no click-interval check; for
                            // non-VIP users it opens the ad's jump URL in RsWebviewActivity.
                            container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isVip) {
                                        EventMessage message = new EventMessage();
                                        message.setType(EventType.VIP_AD_CLICKED);
                                        EventBus.getDefault().post(message);
                                    }
                                    else {
                                        RsWebviewActivity.startAct((Activity)context, ad.getJumpUrl(), R.color.colorPrimary, R.color.colorPrimary, R.drawable.txtdl_close);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShujiaFail(int errCode) {
            }
        });
    }

    /**
     * Captures the ad it was built for, so a click acts on the ad that was on screen when the
     * listener was set.
     */
    private class BookShelfClickListener implements View.OnClickListener {
        private BqAdView clickAd;

        public BookShelfClickListener(BqAdView clickAd) {
            this.clickAd = clickAd;
        }

        @Override
        public void onClick(View view) {
            try {
                if (isVip) {
                    EventMessage message = new EventMessage();
                    message.setType(EventType.VIP_AD_CLICKED);
                    EventBus.getDefault().post(message);
                }
                else {
                    // Example: with CLICK_INTERVAL 1000, a click 800 ms after the last handled one
                    // is dropped and one 1200 ms after it is handled; the first click passes
                    // because lastClickTime starts at 0.
                    long curTime = Calendar.getInstance().getTimeInMillis();
                    if (curTime - lastClickTime > CLICK_INTERVAL) {
                        lastClickTime = curTime;
                        onAdClick(clickAd);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read when a click happens, so a change also applies to listeners that are already attached.
     */
    public void setVip(boolean isVip) {
        this.isVip  = isVip;
    }

    /**
     * VIP users only get the event. Otherwise AdManager first gets the chance to route the click,
     * and the ad URL is opened only when it returns false; a null ad or an empty URL does nothing.
     */
    public void onAdClick(BqAdView ad) {
        try {
            if (isVip) {
                EventMessage message = new EventMessage();
                message.setType(EventType.VIP_AD_CLICKED);
                EventBus.getDefault().post(message);
            }
            else {
                if (!AdManager.getInstance().checkGoBookDetailOrActivity(context, ad)) {
                    if (ad != null && !TextUtils.isEmpty(ad.getAdurl())) {
                        try {
                            // Only ads whose browser field is "1" and whose URL ends in .apk or
                            // .APK are downloaded; every other case, including a mixed-case
                            // suffix, goes to openBrowser.
                            if ("1".equals(ad.getBrowser())) {
                                if (ad.getAdurl().endsWith(".apk") || ad.getAdurl().endsWith(".APK")) {
                                    downloadApk(ad.getAdurl(), ad.getAdtitle());
                                } else {
                                    AdManager.getInstance().openBrowser(context, ad);
                                }
                            } else {
                                AdManager.getInstance().openBrowser(context, ad);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves under the ad title as the file name, with a notification and automatic install; every
     * listener callback is empty, so progress and errors are not reported back here.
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
                    public void onProgress(long bytesRead, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(File file, String url) {

                    }

                    @Override
                    public void onError(Exception e, String url) {

                    }
                });
    }

    /**
     * The AdSize is computed on the first call and reused. Each call then destroys the previous
     * NativeExpressAdView, adds a new one and starts its load, so the old ad is removed before the
     * new one arrives.
     */
    private void loadGleAd(String adId) {
        try {
            if (adSize == null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int baseWidth = 120;
                // The divisor is xdpi / 120, not the display's density value.
                float density = metrics.xdpi / baseWidth;
                int nativeViewHeight = container.getHeight();
                if (nativeViewHeight == 0) {
                    nativeViewHeight = DensityUtils.dp2px(100);
                }
                else {
                    nativeViewHeight += DensityUtils.dp2px(5);
                }
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Example: xdpi 480 gives a divisor of 4; a container 300 px high plus dp2px(5),
                // say 15 px, gives 315 / 4 = 78 after truncation. Before layout the height is 0,
                // so dp2px(100) is used instead.
                int height = (int) (nativeViewHeight / density);
                adSize = new AdSize(width, height);
            }

            if (nativeExpressAdView != null) {
                nativeExpressAdView.destroy();
            }
            nativeExpressAdView = new NativeExpressAdView(context);
            nativeExpressAdView.setAdSize(adSize);
            nativeExpressAdView.setAdUnitId(adId);


            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(nativeExpressAdView);

            AdRequest adRequest = (new AdRequest.Builder()).build();
            nativeExpressAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag that refreshRunnable reads, and the handler keeps ticking; it is ignored
     * until the list has loaded.
     */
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

    /**
     * Does nothing while the list is null or empty, including before init's background load
     * finishes. It clears every callback on the static handler, which all instances share.
     */
    public void destroy() {
        if (adList != null && adList.size() != 0) {
            paused = true;
            if (nativeExpressAdView != null) {
                nativeExpressAdView.destroy();
            }
            if (nativeExpressADView != null) {
                nativeExpressADView.destroy();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }
}
