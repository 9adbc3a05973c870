/*
 * Shows a block of up to three ads taken from the first ad config entry of type "swl", and rotates
 * them on a timer or when the refresh button is tapped. showInStub or showInView binds the
 * container views and then calls loadAdData, which reads the ad list on a background executor and
 * posts refreshTask to the handler. Each tick calls pickRandomAds to draw a fresh set without
 * repeats from pendingAds, and fillItems puts it into three lazily inflated item stubs. Tapping an
 * item goes through openAd. pause and resume gate the timer, and destroy stops it for good.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.AdapterConstants;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.widget.BookImageView;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.executor.TaskExecutor;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 直接布局广告管理
 */
public class BookListAdManager implements View.OnClickListener {

    /**
     * Set by showInStub or showInView before anything else runs; bindViews, openAd and downloadApk
     * all dereference it.
     */
    private Activity activity;
    /**
     * Only the first entry is ever read, in loadAdData.
     */
    private List<AdItem> adConfigs;
    private boolean paused;
    private boolean destroyed;
    /**
     * Ads shown per round: the smaller of the cached ad count and 3, and 0 until loading succeeds.
     */
    private int adCount;
    /**-------------------------- 刷新 --------------------------**/
    private long refreshInterval;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this manager, so
     * refreshTask and fillItems run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (refreshInterval > 0) {
                handler.postDelayed(refreshTask, refreshInterval);
            }
            if (paused) {
                return;
            }
            List<BqAdView> list = pickRandomAds();
            fillItems(list);
        }
    };

    /**-------------------------- 数据 --------------------------**/
    private List<BqAdView> cachedAds;
    /**
     * Ads not yet shown in the current cycle. It is a copy of cachedAds that pickRandomAds drains
     * and refills, so cachedAds itself is never shrunk.
     */
    private List<BqAdView> pendingAds;

    /** ------------------------------------------------------------------**/

    public void showInStub(final Activity activity, ViewStub blockNativeStub) {
        // Nothing is bound or loaded when the stub is missing or the block-native ad is switched
        // off in AdConfig.
        if (blockNativeStub == null || !AdConfig.getInstance().isBlockNativeShown()) {
            return;
        }
        // Must be assigned before binding, because bindViews calls activity.isFinishing().
        this.activity = activity;
        final JSONObject json = AdConfig.getInstance().getBlockNative();
        bindStubTitle(blockNativeStub, json.optString("navtitle"));
        loadAdData(json);
    }

    public void showInView(final Activity activity, View blockNativeView) {
        if (blockNativeView == null || !AdConfig.getInstance().isBlockNativeShown()) {
            return;
        }
        this.activity = activity;
        final JSONObject json = AdConfig.getInstance().getBlockNative();
        bindViews(blockNativeView, json.optString("navtitle"));
        loadAdData(json);
    }

    /** ------------------------------------***----------------------------------**/

    //绑定Stub标题
    private void bindStubTitle(ViewStub blockNativeStub, String title) {
        if (blockNativeStub != null) {
            // inflate() replaces the stub with its layout and returns that layout, which then gets
            // the same binding as showInView.
            bindViews(blockNativeStub.inflate(), title);
        }
    }

    private ViewStub oneStub;
    private ViewStub twoStub;
    private ViewStub threeStub;

    /**
     * Keeps the three item stubs for later lazy inflation, shows the block and routes the refresh
     * button to this object's onClick. If a lookup or cast throws, the error is only printed, and
     * stubs not yet assigned stay null.
     */
    private void bindViews(View blockNativeView, String title) {
        if (activity.isFinishing() || blockNativeView == null) {
            return;
        }
        try {
            oneStub = (ViewStub) blockNativeView.findViewById(R.id.item_blocknative_book_one_layout);
            twoStub = (ViewStub) blockNativeView.findViewById(R.id.item_blocknative_book_two_layout);
            threeStub = (ViewStub) blockNativeView.findViewById(R.id.item_blocknative_book_three_layout);
            blockNativeView.setVisibility(View.VISIBLE);
            blockNativeView.findViewById(R.id.native_adlist_refresh_bt).setOnClickListener(this);
            if (!TextUtils.isEmpty(title)) {
                TextView titleTxt = (TextView) blockNativeView.findViewById(R.id.native_adlist_title_txt);
                titleTxt.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdData(final JSONObject json) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, while refreshTask later reads these same fields on
                // the handler thread.
                adConfigs = AdConfig.getInstance().parseAdList(json);
                if (adConfigs != null && adConfigs.size() > 0) {
                    refreshInterval = AdConfig.getInstance().getInterval(json);
                    AdItem adItem = adConfigs.get(0);
                    if (adItem != null) {
                        String adtype = adItem.getType();
                        String adid = adItem.getAdId();
                        // Only an "swl" first entry fills cachedAds; any other type leaves it
                        // null, so no refresh is ever scheduled.
                        if ("swl".equals(adtype)) {
                            cachedAds = AdManager.getInstance().getCacheAds(adid);
                            // Falls back to getAdViewData when the SDK cache for this id is empty.
                            if (cachedAds == null || cachedAds.size() == 0) {
                                cachedAds = AdManager.getInstance().getAdViewData(adid);
                            }
                            if (cachedAds != null && cachedAds.size() > 0) {
                                // For example, 5 cached ads give adCount 3, and 2 cached ads give
                                // adCount 2.
                                if (cachedAds.size() >= 3) {
                                    adCount = 3;
                                } else {
                                    adCount = cachedAds.size();
                                }
                                pendingAds = new ArrayList<>();
                                pendingAds.addAll(cachedAds);
                            }
                        }
                    }
                }
                if (cachedAds != null && cachedAds.size() > 0) {
                    // The first tick is posted with no delay, which moves the display work onto
                    // the handler thread.
                    handler.post(refreshTask);
                }
            }
        });

    }

    private View firstItem;
    private BookImageView firstImage;
    private TextView firstName;
    private TextView firstType;
    private TextView firstInfo;
    private TextView firstScore;

    private View secondItem;
    private BookImageView secondImage;
    private TextView secondName;
    private TextView secondType;
    private TextView secondInfo;
    private TextView secondScore;

    private View thirdItem;
    private BookImageView thirdImage;
    private TextView thirdName;
    private TextView thirdType;
    private TextView thirdInfo;
    private TextView thirdScore;

    /**
     * Slot i takes list item i, so entries past the third are ignored. An empty list changes
     * nothing and leaves the previous ads on screen.
     */
    private void fillItems(List<BqAdView> list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            if (i == 0) {
                bindFirstItem(oneStub, list.get(i));
            } else if (i == 1) {
                bindSecondItem(twoStub, list.get(i));
            } else if (i == 2) {
                bindThirdItem(threeStub, list.get(i));
            }
        }
    }

    /**
     * On the first call it inflates the stub and caches the child views, because a ViewStub can be
     * inflated only once; later calls only rebind the content. A null ad leaves the slot as it
     * was.
     */
    private void bindFirstItem(ViewStub stub, final BqAdView ad) {
        if (ad == null) {
            return;
        }
        if (firstItem == null) {
            firstItem = stub.inflate();
            firstItem.setVisibility(View.VISIBLE);
            firstImage = (BookImageView) firstItem.findViewById(R.id.item_simple_book_image);
            firstName = (TextView) firstItem.findViewById(R.id.item_simple_book_name_txt);
            firstType = (TextView) firstItem.findViewById(R.id.item_simple_book_type_txt);
            firstInfo = (TextView) firstItem.findViewById(R.id.item_simple_book_simple_info_txt);
            firstScore = (TextView) firstItem.findViewById(R.id.item_simple_book_score_txt);
        }
        if (firstImage != null) {
            // Passes the "swl" type and refreshInterval along with the ad to the SDK image loader.
            BqImageLoader.getInstance().loadAdImage(ad.getAdid(), ad, firstImage, ImageLoaderHelper.defaultOptions, "swl", refreshInterval, null);
        }
        if (firstName != null) {
            firstName.setText(ad.getAdtitle());
        }
        if (firstType != null) {
            firstType.setText(ad.getSubtitle());
        }
        if (firstInfo != null) {
            firstInfo.setText(ad.getAddesc());
        }
        if (firstScore != null) {
            // The score is shown followed by AdapterConstants.SCORE_TXT.
            firstScore.setText(ad.getScore() + AdapterConstants.SCORE_TXT);
        }
        // The listener is replaced on every bind, so a tap always opens the ad shown at that
        // moment.
        firstItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd(ad);
            }
        });

    }

    /**
     * Same flow as bindFirstItem, for the second slot and twoStub.
     */
    private void bindSecondItem(ViewStub stub, final BqAdView ad) {
        if (ad == null) {
            return;
        }
        if (secondItem == null) {
            secondItem = stub.inflate();
            secondItem.setVisibility(View.VISIBLE);
            secondImage = (BookImageView) secondItem.findViewById(R.id.item_simple_book_image);
            secondName = (TextView) secondItem.findViewById(R.id.item_simple_book_name_txt);
            secondType = (TextView) secondItem.findViewById(R.id.item_simple_book_type_txt);
            secondInfo = (TextView) secondItem.findViewById(R.id.item_simple_book_simple_info_txt);
            secondScore = (TextView) secondItem.findViewById(R.id.item_simple_book_score_txt);
        }
        if (secondImage != null) {
            BqImageLoader.getInstance().loadAdImage(ad.getAdid(), ad, secondImage, ImageLoaderHelper.defaultOptions, "swl", refreshInterval, null);
        }
        if (secondName != null) {
            secondName.setText(ad.getAdtitle());
        }
        if (secondType != null) {
            secondType.setText(ad.getSubtitle());
        }
        if (secondInfo != null) {
            secondInfo.setText(ad.getAddesc());
        }
        if (secondScore != null) {
            secondScore.setText(ad.getScore() + AdapterConstants.SCORE_TXT);
        }
        secondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd(ad);
            }
        });

    }

    /**
     * Same flow as bindFirstItem, for the third slot and threeStub.
     */
    private void bindThirdItem(ViewStub stub, final BqAdView ad) {
        if (ad == null) {
            return;
        }
        if (thirdItem == null) {
            thirdItem = stub.inflate();
            thirdItem.setVisibility(View.VISIBLE);
            thirdImage = (BookImageView) thirdItem.findViewById(R.id.item_simple_book_image);
            thirdName = (TextView) thirdItem.findViewById(R.id.item_simple_book_name_txt);
            thirdType = (TextView) thirdItem.findViewById(R.id.item_simple_book_type_txt);
            thirdInfo = (TextView) thirdItem.findViewById(R.id.item_simple_book_simple_info_txt);
            thirdScore = (TextView) thirdItem.findViewById(R.id.item_simple_book_score_txt);
        }
        if (thirdImage != null) {
            BqImageLoader.getInstance().loadAdImage(ad.getAdid(), ad, thirdImage, ImageLoaderHelper.defaultOptions, "swl", refreshInterval, null);
        }
        if (thirdName != null) {
            thirdName.setText(ad.getAdtitle());
        }
        if (thirdType != null) {
            thirdType.setText(ad.getSubtitle());
        }
        if (thirdInfo != null) {
            thirdInfo.setText(ad.getAddesc());
        }
        if (thirdScore != null) {
            thirdScore.setText(ad.getScore() + AdapterConstants.SCORE_TXT);
        }
        thirdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd(ad);
            }
        });

    }

    public void pause() {
        // Only refreshTask reads this flag; a tap on the refresh button still redraws while
        // paused.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        // An executor load still in flight may post refreshTask after this, but the task returns
        // at once because destroyed is set.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 从广告池里面随机取出多个广告
     */
    private synchronized List<BqAdView> pickRandomAds() {
        // Called from refreshTask and onClick; synchronized so two draws cannot mutate pendingAds
        // at the same time.
        List<BqAdView> result = new ArrayList<>();
        try {
            // Refills when the pool can't supply a full round on its own. With 5 cached ads and
            // adCount 3, round one leaves 2; since 2 <= 3, round two refills to 5 before drawing.
            if (pendingAds.size() <= adCount) {
                pendingAds.clear();
                pendingAds.addAll(cachedAds);
            }
            for (int i = 0; i < adCount; i++) {
                BqAdView ad = pendingAds.get(new Random().nextInt(pendingAds.size()));
                result.add(ad);
                // Removing the picked ad means it can't be drawn twice in the same round.
                pendingAds.remove(ad);
            }
        } catch (Exception e) {
            // Before loading succeeds pendingAds is null; the exception is swallowed and an empty
            // list is returned, so fillItems does nothing.
            e.printStackTrace();
        }
        return result;
    }

    private void openAd(BqAdView item) {
        // The SDK gets the first chance to handle the click; when it returns true, nothing else is
        // done.
        if (AdManager.getInstance().checkGoBookDetailOrActivity(activity, item)) {
            return;
        }
        if (item == null || TextUtils.isEmpty(item.getAdurl())) {
            return;
        }
        try {
            //判断是否自动下载
            if ("1".equals(item.getBrowser())) {
                // Only the exact suffixes ".apk" and ".APK" start a download; any other link with
                // browser set to "1" opens in the browser.
                if (item.getAdurl().endsWith(".apk") || item.getAdurl().endsWith(".APK")) {
                    downloadApk(item.getAdurl(), item.getAdtitle());
                } else {
                    AdManager.getInstance().openBrowser(activity, item);
                }
            } else {
                AdManager.getInstance().openBrowser(activity, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Manual refresh draws a new round at once, without touching the timer.
        List<BqAdView> list = pickRandomAds();
        fillItems(list);
    }

    /**
     * 应用下载
     *
     * @param url    下载地址
     * @param dlname 文件名
     */
    private void downloadApk(String url, String dlname) {
        // Downloads with a notification and auto-install. Every callback is empty, so a failed
        // download is not reported here.
        if (activity != null) {
            DownloadManager.with(activity).url(url).fileName(dlname).showNotification(true).autoInstall(true).start(new DownloadListener2() {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {

                }

                @Override
                public void onSuccess(File file, String filePath) {

                }

                @Override
                public void onError(Exception e, String errorMsg) {

                }

                @Override
                public void onStart() {

                }
            });
        }
    }

}
