/*
 * Runs the launch screen: it loads the ad configuration, then on first launch shows a one-time
 * gender picker, or else shows one splash ad picked from the configuration, before moving on to
 * MainActivity. When started through startWithAd it shows only the given ad and then just closes.
 * The ad listeners, the skip progress bar, the 5-second timeout and the Rs splash result all end
 * in postJump. postJump funnels into jumpRunnable, whose finished and adClicked flags keep the
 * move-on step from running twice or while the user is inside a clicked ad. A file URI in the
 * launch intent is opened as a book on a background thread.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.ad.WelcomeAdManager;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.callback.ActionCallback;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.UriUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.gyf.barlibrary.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.draravio.ad.adsdk.RsSDK;
import com.draravio.ad.adsdk.bean.SplashLayoutParamsBean;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnFinishProgressListener;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;
import com.xyz.mobads.sdk.ui.AdSplashView;
import com.xyz.mobads.sdk.ui.view.BqProgressbar;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WelComeActivity extends AppCompatActivity implements View.OnClickListener, ActionCallback {
    /**
     * Static, so it is shared by every instance of this screen; onDestroy clears all its pending
     * callbacks, including any pending jump.
     */
    private static Handler handler = new Handler();
    private ViewGroup adContainer;
    private TextView skipView;
    private ImageView splashHolder;
    private NativeExpressAdView nativeAdView;
    /**
     * Set when an ad reports it loaded; jumpAfterDelay and the 5-second timeout then stop moving
     * on, so the ad's own countdown or close decides.
     */
    private boolean adLoaded;
    /**
     * While true, jumpRunnable does nothing, so the screen stays behind the clicked ad; onResume
     * clears it and jumps as the user returns.
     */
    private boolean adClicked;
    private SplashAD splashAd;
    private RelativeLayout rootLayout;
    private AdSplashView splashView;
    /**
     * Guards jumpRunnable so MainActivity is started and the screen finished at most once, however
     * many callbacks post a jump.
     */
    private boolean finished;

    private ImageView menImage;
    private TextView menTitle;
    private TextView menCate;
    private ImageView womenImage;
    private TextView womenTitle;
    private TextView womenCate;
    /**
     * Choice from the gender picker, saved through UserSettings when the start button is tapped;
     * it defaults to true once the picker is shown.
     */
    private boolean menSelected;

    // 广告数据
    private AdItem adBean;
    /**
     * True when the intent carries any "source" extra; such a launch only shows the passed ad and
     * then finishes without opening MainActivity.
     */
    private boolean fromAd;

    /**
     * Opens this screen in ad-only mode for the given item; the item must be Serializable for
     * putExtra, and a null item makes onCreate finish at once.
     */
    public static void startWithAd(Context context, AdItem adBean) {
        Intent intent = new Intent(context, WelComeActivity.class);
        intent.putExtra("adBean", adBean);
        intent.putExtra("source", "ad");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. It stores bar heights and display info in ReadSettings
        // statics for later screens, and finishes when the launch only brought an existing task to
        // the front, and then nothing more is loaded.
        initImmersion();
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_wel_come);
        findRootLayout();
        Intent intent = getIntent();
        fromAd = getIntent().hasExtra("source");
        if (fromAd) {
            adBean = (AdItem) intent.getSerializableExtra("adBean");
            if (adBean != null) {
                countdownTime = WelcomeAdManager.getInstance().getIntervalMs();
                // Posted so that a banner reads the size of the laid-out root layout.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd(adBean);
                    }
                });
            } else {
                finish();
            }
        } else {
            initAds();
            handleDeepLink();
        }
    }

    private void initImmersion() {
        try {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
            } else {
                ReadSettings.statusBarHeight = ImmersionBar.getStatusBarHeight(this);
                ReadSettings.navBarHeight = ImmersionBar.getNavigationBarHeight(this);
                ReadSettings.displayInfo = ReadSettings.getDisplayInfo(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findRootLayout() {
        rootLayout = (RelativeLayout)findViewById(R.id.welcome_ad_layout);
    }

    private void initAds() {
        AdConfig.getInstance().loadConfig(handler, this);
    }

    @Override
    public void onAdConfigReady(boolean success) {
        try {
            if (!AdConfig.getInstance().publishHidden && !SpUtils.getInstance().getBoolean("SP_SELECT_GENDER_KEY", false)) {
                showGenderSelector();
                SpUtils.getInstance().putBoolean("SP_SELECT_GENDER_KEY", true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            if (AdConfig.getInstance().isOpenShown()) {
                loadConfiguredAd();
            } else {
                jumpAfterDelay();
            }
        } else {
            jumpAfterDelay();
        }
    }

    /**
     * Picks one item at random from the opening slot's list, for example index 0 to 2 of three
     * items, and takes the countdown from that slot. With no slot or an empty list it falls
     * through to jumpAfterDelay.
     */
    private void loadConfiguredAd() {
        final JSONObject open = AdConfig.getInstance().getOpen();
        if (open != null) {
            List<AdItem> adBanners = AdConfig.getInstance().parseAdListExcludingGleins(open);
            if (adBanners != null && adBanners.size() > 0) {
                countdownTime = AdConfig.getInstance().getInterval(open);
                int pos = new Random().nextInt(adBanners.size());
                AdItem adBean = adBanners.get(pos);
                if (showAd(adBean)) {
                    return;
                }
            }
        }
        // no configured ad to show
        jumpAfterDelay();
    }

    /**
     * Returns true for any non-null item, including an unknown type, which schedules its own
     * delayed jump; false only for null, so that the caller moves on.
     */
    private boolean showAd(AdItem adBean) {
        if (adBean != null) {
            String adType = adBean.getType();
            String adId = adBean.getAdId();
            if ("swl".equals(adType)) {
                showSplashView(adBean);
            } else if ("xl".equals(adType)) {
                showRsSplash(adId);
            } else if ("gle".equals(adType)) {
                showBannerAd(rootLayout, adId);
            } else if ("gdt".equals(adType)) {
                showQqSplash(rootLayout, adId);
            } else {
                jumpAfterDelay();
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the Rs splash as a separate activity with request code 99; onActivityResult matches
     * that code and moves on.
     */
    private void showRsSplash(String adId) {
        RsSDK.getInstance().init(this, adId);
        SplashLayoutParamsBean paramsBean = new SplashLayoutParamsBean();
        paramsBean.setCode(99);
        paramsBean.setBackRes(R.drawable.txtdl_close);
        paramsBean.setBarColor(R.color.colorPrimary);
        paramsBean.setTitleColor(R.color.colorPrimary);
        paramsBean.setBottomImgRes(R.drawable.welcome_logo);
        RsSplashActivity.startSplashActivityForResult(adId, this, paramsBean);
    }

    private void showSplashView(AdItem adBean) {
        // countdownTime is given both to the constructor and to the setter; it is 0 if no interval
        // was set before this call.
        splashView = new AdSplashView(WelComeActivity.this, adBean, countdownTime);
        splashView.setCountDownTime(countdownTime);
        splashView.setAdViewListener(sdkSplashListener);
        splashView.loadAd();
    }

    /**
     * Uses the welcome_ad_layout view as the ad container, which is the same view as rootLayout.
     * The placeholder image stays visible until onADPresent hides it.
     */
    private void showQqSplash(RelativeLayout outerLayout, String adId) {
        adContainer = (ViewGroup)findViewById(R.id.welcome_ad_layout);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setVisibility(View.VISIBLE);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        splashHolder.setVisibility(View.VISIBLE);
        splashAd = new SplashAD(this, adContainer, skipView, AppGlobals.placeholderCode, adId, splashAdListener, 0);
    }

    private void showBannerAd(RelativeLayout layout, String adId) {
        try {
            nativeAdView = new NativeExpressAdView(this);
            // Converts pixels to ad units using the horizontal dpi over 120. For example, xdpi 480
            // gives 4, so a 1080 × 1920 layout asks for a 270 × 480 ad. The layout must already be
            // measured, which is why onCreate posts the ad-mode call.
            float densityX = getResources().getDisplayMetrics().xdpi / 120f;
            int w = (int) (layout.getWidth() / densityX);
            int h = (int) (layout.getHeight() / densityX);
            nativeAdView.setAdSize(new AdSize(w, h));
            nativeAdView.setAdUnitId(adId);
            nativeAdView.setAdListener(nativeAdListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            nativeAdView.loadAd(adRequest);
            layout.addView(nativeAdView, buildAdLayoutParams(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if building the ad threw, so a broken banner still leads on after the timeout.
        scheduleAdTimeout();
    }

    private void scheduleAdTimeout() {
        // If no ad has reported loading within 5000 ms, it moves on at once; a loaded ad cancels
        // nothing here and is simply left running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adLoaded) {
                    return;
                }
                postJump(0);
            }
        }, 5000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_choose_men_layout:
                selectGender(true);
                break;
            case R.id.cb_choose_women_layout:
                selectGender(false);
                break;
            case R.id.view_start_read_bt:
                UserSettings.getInstance().setMale(menSelected);
                postJump(0);
                break;
        }
    }

    private SplashADListener splashAdListener = new SplashADListener() {

        /**
         * jump to next page
         */
        public void onADDismissed() {
            postJump(0);
        }

        /**
         * handle ad error
         */
        public void onNoAD(AdError error) {
            postJump(0);
        }

        /**
         * hide the placeholder once the ad is shown
         */
        public void onADPresent() {
            splashHolder.setVisibility(View.INVISIBLE);
        }

        public void onADClicked() {
        }

        public void onADTick(long millisUntilFinished) {
            // Rounds the remaining time to whole seconds, for example 2600 ms becomes 3.
            skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }
    };

    private OnSplashAdListener sdkSplashListener = new OnSplashAdListener() {
        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdDismissed() {
            postJump(0);
        }

        @Override
        public void onAdClick() {
            adClicked = true;
        }

        @Override
        public void onSuccess(String result) {
            if (splashView != null) {
                rootLayout.addView(splashView);
            }
            adLoaded = true;
            showSkipProgress();
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            adLoaded = false;
            jumpAfterDelay();
        }
    };

    private AdListener nativeAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            postJump(0);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adLoaded = true;
            showSkipProgress();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            adLoaded = false;
            postJump(0);
        }
    };

    /**
     * Countdown length in ms, shared by the splash view and the skip progress bar; when it is 0,
     * both get 0.
     */
    private long countdownTime;
    /**
     * Makes sure the skip progress bar is added only once, even if several load callbacks fire.
     */
    private boolean progressShown;

    /**
     * Position 0 centers the view. Position 1 places it at the top right with a 10 dp margin on
     * every side. Any other value leaves it wrap-sized with no rules.
     */
    private RelativeLayout.LayoutParams buildAdLayoutParams(int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == 1) {
            int margin = DensityUtils.dp2px(10.0F);
            params.setMargins(margin, margin, margin, margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        return  params;
    }

    /**
     * A circular skip control running for countdownTime; when it finishes it moves on at once.
     */
    private void showSkipProgress() {
        if (!progressShown) {
            progressShown = true;
            BqProgressbar progressbar = new BqProgressbar(this);
            progressbar.setOutLineColor(Color.TRANSPARENT);
            progressbar.setInCircleColor(Color.parseColor("#AAC6C6C6"));
            progressbar.setProgressColor(ResourceUtils.getColor(R.color.app_normal_color));
            progressbar.setProgressLineWidth(DensityUtils.dp2px(1.5f));
            progressbar.setText(ResourceUtils.getString(R.string.tips_skip_txt));
            progressbar.setTextColor(Color.WHITE);
            progressbar.setTextSize(12.0F);
            progressbar.setTimeMillis(countdownTime);
            progressbar.reStart();
            progressbar.setFinishProgressListener(new OnFinishProgressListener() {
                @Override
                public void onFinish() {
                    postJump(0);
                }
            });
            rootLayout.addView(progressbar, buildAdLayoutParams(1));
        }
    }

    /**
     * Does nothing once an ad has loaded, so a late failure or fallback can't cut a showing ad
     * short.
     */
    private void jumpAfterDelay() {
        if (!adLoaded) {
            postJump(500);
        }
    }

    /**
     * Removing the pending jump first means the latest request sets the timing. For example, a 500
     * ms jump followed by a 0 ms jump runs immediately and only once.
     */
    private void postJump(long delayTime) {
        handler.removeCallbacks(jumpRunnable);
        handler.postDelayed(jumpRunnable, delayTime);
    }

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Ad-only launches just close and return to the caller. A normal launch opens
            // MainActivity, clears ad data through AdDataCleaner, then closes.
            if (!adClicked && !finished) {
                finished = true;
                if (fromAd) {
                    finish();
                } else {
                    startActivity(new Intent(WelComeActivity.this, MainActivity.class));
                    AdDataCleaner.getInstance().clean(WelComeActivity.this);
                    finish();
                }
            }
        }
    };

    /**
     * Runs the path lookup and database query on TaskExecutor, off the main thread. A local shelf
     * book whose icon field equals the resolved path is reopened; otherwise a new book is built
     * from the file. An empty path does nothing.
     */
    private void handleDeepLink() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                final Uri uri = intent.getData();
                if (uri != null) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String bookPath = UriUtils.getPath(WelComeActivity.this, uri);
                            if (!TextUtils.isEmpty(bookPath)) {
                                try {
                                    List<CollectBook> collectBooks = DataSupport.findAll(CollectBook.class);
                                    if (collectBooks != null && collectBooks.size() > 0) {
                                        for (CollectBook collBook : collectBooks) {
                                            if (collBook.isLocalBook(collBook.getFileType()) && collBook.getIcon().equals(bookPath)) {
                                                // already on the shelf, open it
                                                AdDataCleaner.getInstance().openBook(collBook);
                                                return;
                                            }
                                        }
                                    }
                                    // not on the shelf yet, build it from the file
                                    CollectBook book = buildBookFromFile(new File(bookPath));
                                    AdDataCleaner.getInstance().openBook(book);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CollectBook buildBookFromFile(File file) {
        // The book id is the hash of the path as text, so the same path always gives the same id.
        CollectBook collBook = ResourceUtils.createLocalBook(String.valueOf(file.getPath().hashCode()), file.getName(), file.getAbsolutePath(), 1);
        ResourceUtils.notifyShelfChanged(true);
        return collBook;
    }

    private void showGenderSelector() {
        try {
            ViewStub stub = (ViewStub) findViewById(R.id.welcome_select_gender);
            // inflate can run only once per ViewStub; the saved gender flag keeps this to a single
            // call.
            View view = stub.inflate();
            if (view != null) {
                menImage = (ImageView)view.findViewById(R.id.cb_choose_men_image);
                menTitle = (TextView)view.findViewById(R.id.cb_choose_men_title);
                menCate = (TextView)view.findViewById(R.id.cb_choose_men_cate);
                womenImage = (ImageView)view.findViewById(R.id.cb_choose_women_image);
                womenTitle = (TextView)view.findViewById(R.id.cb_choose_women_title);
                womenCate = (TextView)view.findViewById(R.id.cb_choose_women_cate);
                selectGender(true);

                findViewById(R.id.cb_choose_men_layout).setOnClickListener(this);
                findViewById(R.id.cb_choose_women_layout).setOnClickListener(this);
                findViewById(R.id.view_start_read_bt).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one side's three views selected and the other side's unselected; it needs the views
     * found in showGenderSelector.
     */
    private void selectGender(boolean selectMen) {
        this.menSelected = selectMen;
        if (menSelected) {
            menImage.setSelected(true);
            menTitle.setSelected(true);
            menCate.setSelected(true);
            womenImage.setSelected(false);
            womenTitle.setSelected(false);
            womenCate.setSelected(false);
        } else {
            menImage.setSelected(false);
            menTitle.setSelected(false);
            menCate.setSelected(false);
            womenImage.setSelected(true);
            womenTitle.setSelected(true);
            womenCate.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the splash started with code 99 are handled. A null result reads as
        // close 0.
        if (requestCode != 99) {
            return;
        }
        Bundle bundle;
        int close = 0;
        try {
            bundle = data == null ? null : data.getExtras();
            if (bundle != null) {
                close = bundle.getInt("close");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any result for code 99 moves on at once, whatever the close value.
        if (close == 0) {
            postJump(0);
        } else {
            if (close == 1) {
                postJump(0);
            } else if (close == 2) {
                postJump(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adClicked) {
            adClicked = false;
            postJump(0);
        }
        if (nativeAdView != null) {
            nativeAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAdView != null) {
            nativeAdView.pause();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            try {
                Configuration config = new Configuration();
                config.setToDefaults();
                res.updateConfiguration(config, res.getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // disable back key
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes every pending callback on the shared handler, including jumpRunnable and the
            // banner timeout.
            handler.removeCallbacksAndMessages(null);
            if (nativeAdView != null) {
                nativeAdView.destroy();
            }
            if (splashView != null) {
                splashView.destroy();
            }
            RsSDK.getInstance().onActivityDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
