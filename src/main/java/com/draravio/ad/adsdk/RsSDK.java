/*
 * Acts as one shared entry point for showing ads. init builds the HTTP client once and stores the
 * posid used later for the splash screen. Each banner-style show method first checks RsConfig's
 * banners map, which is keyed by posid, and refuses a posid that is already there. It then creates
 * the view, registers it in that map and sizes it by screen orientation. The pause, resume and
 * remove methods find views through the same map. The Foreback callbacks record when the app goes
 * to the background and relaunch the splash when it comes back after more than 5 seconds.
 */
package com.draravio.ad.adsdk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.CYBannerlayout;
import com.draravio.ad.adsdk.ui.CpDF;
import com.draravio.ad.adsdk.ui.HFBannerlayout;
import com.draravio.ad.adsdk.ui.ShujiaControler;
import com.draravio.ad.adsdk.ui.WZLbanner;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.draravio.ad.adsdk.ui.base.BannerLayout;
import com.draravio.ad.adsdk.utils.Foreback;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.eltator.httplibs.log.LoggerInterceptor;
import okhttp3.OkHttpClient;

public class RsSDK implements Foreback.Listener {
    private int mFinalCount = 0;


    /**
     * Created lazily by getInstance; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    private static RsSDK mInstance;
    /**
     * Epoch seconds of the latest background event; 0 means none has been recorded yet, which
     * blocks the splash relaunch.
     */
    private long time = 0;


    public static RsSDK getInstance() {
        if (mInstance == null) {
            synchronized (RsSDK.class) {
                if (mInstance == null) {
                    mInstance = new RsSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * Makes init a one-time setup per instance; later calls only log and return.
     */
    private boolean isInit = false;

    /**
     * A repeated call returns early and keeps the first posid, so the splash shown on return to
     * the foreground always uses the posid from the first successful call.
     */
    public void init(Activity context, String posid) {

        if (isInit) {
            Log.i("adsdk", "initSucc");
            return;
        } else {
            // The client logs traffic under the tag "AdSdk" and is handed to HttpManager, so
            // network calls made through that library share it.
            OkHttpClient init = new OkHttpClient.Builder().addInterceptor(new LoggerInterceptor("AdSdk")).build();
            com.eltator.httplibs.HttpManager.initClient(init);

            RsConfig.getInstance().setApplication(context);
            isInit = true;
            this.posid = posid;

        }

    }

    /**
     * Passes straight through to RsConfig and does not touch isInit or the stored posid.
     */
    public void setSDKInfo(Activity context, int adtype, String posid, int autorunLevel) {
        RsConfig.getInstance().setApplication(context, adtype, posid, autorunLevel);
    }

    /**
     * Splash posid saved by init; it stays null until init has run.
     */
    private String posid;

    /**
     * -1 means no explicit height, which leaves the container's own height unchanged.
     */
    public BannerLayout showAdBanner(Activity activity, String posid, ViewGroup container) {
        return showAdBanner(activity, posid, container, -1);
    }

    /**
     * show banner advertisement
     *
     * @param activity
     * @param posid    the id of banner position
     * @param adHeight the height of banner advertisement
     */
    public BannerLayout showAdBanner(Activity activity, String posid, ViewGroup container, int adHeight) {
        // A posid already in the banners map gets null back, and the existing banner stays where
        // it is.
        if (isBannerAlreadyExist(posid)) {
            Log.e("adsdk", "advertisment posid " + posid + " has already exsit");
            return null;
        }

        // Padding is added so that the content area, not the padded box, gets adHeight. For
        // example, adHeight 150 with 10 top and 10 bottom padding makes the container 170 tall.
        int paddingSum = container.getPaddingBottom() + container.getPaddingTop();
        if (adHeight != -1) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = adHeight + paddingSum;
            container.setLayoutParams(layoutParams);
        }


        BannerLayout banner = new HFBannerlayout(activity, new AdTypeInfoBean(posid), adHeight);
        // Registering here is what lets onPause, onResume, the manual pause and resume methods,
        // and removeBanner find this view by posid.
        RsConfig.getInstance().banners.put(posid, banner); //存入缓存
        // A square screen fails this test and takes the landscape branch.
        if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {//如果宽度小于高度则为竖屏
            // The view is centred with wrap width. Its height fills the parent when adHeight is
            // -1, otherwise it is adHeight plus padding.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, adHeight == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : adHeight + paddingSum);

            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.addView(banner, params);
        } else {

            // Landscape uses full screen width and 5/32 of screen height, with integer division. A
            // height of 1080 gives 5400/32 = 168.
            container.addView(banner, RsUtils.getScreenWidth(activity), RsUtils.getScreenheight(activity) * 5 / 32);
        }
        return banner;
    }

    /**
     * Builds and registers a banner without attaching it. The caller must add the returned view to
     * a container, and it gets null for a duplicate posid.
     */
    public BannerLayout getBannerView(Activity activity, String posid) {
        if (isBannerAlreadyExist(posid)) {
            Log.e("adsdk", "advertisment posid " + posid + " has already exsit");
            return null;
        }


        BannerLayout banner = new HFBannerlayout(activity, new AdTypeInfoBean(posid));
        RsConfig.getInstance().banners.put(posid, banner); //存入缓存
        if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {//如果宽度小于高度则为竖屏
            // Portrait height comes from screen width: a width of 1080 gives 1080*5/32 = 168.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RsUtils.getScreenWidth(activity) * 5 / 32);

            banner.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RsUtils.getScreenWidth(activity), RsUtils.getScreenheight(activity) * 5 / 32);
            banner.setLayoutParams(params);
        }
        return banner;
    }


    /**
     * show advertisement of interstitial inscreen
     *
     * @param activity
     * @param posid
     */
    public BannerLayout showInterstitialAds(Activity activity, String posid, ViewGroup container) {
        return showInterstitialAds(activity, posid, container, -1);
    }

    /**
     * show advertisement of interstitial ads inscreen
     *
     * @param activity
     * @param posid
     */
    public BannerLayout showInterstitialAds(Activity activity, String posid, ViewGroup container, int height) {
        if (isBannerAlreadyExist(posid)) {
            Log.e("adsdk", "advertisment posid " + posid + " has already exsit");
            return null;
        }
        CYBannerlayout banner = new CYBannerlayout(activity, new AdTypeInfoBean(posid), height);
        RsConfig.getInstance().banners.put(posid, banner); //存入缓存
        if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {//如果宽度小于高度则为竖屏

            int paddingSum = container.getPaddingBottom() + container.getPaddingTop();
            // The view height is half the screen width, for example 540 for a width of 1080.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RsUtils.getScreenWidth(activity) / 2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            container.addView(banner, params);
            // Resizing the container waits for the first global layout after addView. The listener
            // unregisters itself first so that it runs only once. With width 1080 and padding of
            // 10 top and 10 bottom, the height becomes 540 + 2*20 = 580.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

                    layoutParams.height = RsUtils.getScreenWidth(activity) / 2 + paddingSum * 2;
                    container.setLayoutParams(layoutParams);

                }
            });


        } else {

            // Landscape sizes the view at full screen width and half the screen height, whatever
            // height was passed.
            container.addView(banner, RsUtils.getScreenWidth(activity), RsUtils.getScreenheight(activity) / 2);

        }
        return banner;
    }

    /**
     * Stops each listed banner's timer and drops its map entry, so the posid can be shown again.
     * Posids that are not in the map are skipped, and the view itself is not detached from its
     * container here.
     */
    public void removeBanner(String[] posids) {
        for (int i = 0; i < posids.length; i++) {
            String posid = posids[i];
            if (RsConfig.getInstance().banners.containsKey(posid)) {
                RsConfig.getInstance().banners.get(posid).releaseTimer();
                RsConfig.getInstance().banners.remove(posid);
            }
        }
    }

    /**
     * The result is not put in the banners map, so the duplicate check and the pause and resume
     * methods do not apply to it.
     */
    public CpDF showInterstitialView(Activity activity, String posid) {


        return new CpDF(activity, new AdTypeInfoBean(posid));
    }


    public void showAdShujia(Activity activity, String posid, OnShujiaLisener listener)

    {
        ShujiaControler controler = new ShujiaControler();
        // The result arrives through the listener instead of being returned, and nothing is stored
        // in RsConfig.
        controler.getImg(new AdTypeInfoBean(posid), listener);
    }

    public WZLbanner showAdTextLink(Activity activity, String posid, ViewGroup container, int color, int size)

    {
        WZLbanner wzLbanner = new WZLbanner(activity);

        wzLbanner.setTextColor(color);
        wzLbanner.setTextSize(size);
        // The container is cleared before adding, so each call leaves exactly one text-link view
        // in it. That view is not tracked in any map.
        container.removeAllViews();
        container.addView(wzLbanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // show runs only after the color, size and attachment are set.
        wzLbanner.show(posid);
        return wzLbanner;
    }

    private BannerLayout getBanner(Activity activity, String posid) {

        return RsConfig.getInstance().banners.containsKey(posid) ? RsConfig.getInstance().banners.get(posid) : null;
    }


    /**
     * Posids that are missing from the map are silently ignored.
     */
    public void onPause(String[] posids) {
        for (int i = 0; i < posids.length; i++) {
            String posid = posids[i];
            if (RsConfig.getInstance().banners.containsKey(posid)) {
                Log.i("adsdk", "pausePartlyTimer() 0 ");
                BannerLayout banner = RsConfig.getInstance().banners.get(posid);
                banner.onPause();
            }
        }

    }


    public void onResume(String[] posids) {
        for (int i = 0; i < posids.length; i++) {
            String posid = posids[i];
            if (RsConfig.getInstance().banners.containsKey(posid)) {
                RsConfig.getInstance().banners.get(posid).onResume();
            }
        }

    }

    /**
     * Separate from onPause and onResume: this calls the banner's manual pause hook instead of its
     * lifecycle one.
     */
    public void PauseAdManually(String[] posids) {
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                BannerLayout bannerLayout = RsConfig.getInstance().banners.get(posids[i]);
                bannerLayout.invokePauseManually();
            }
        }
    }

    public void ResumeAdManually(String[] posids) {
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                BannerLayout bannerLayout = RsConfig.getInstance().banners.get(posids[i]);
                bannerLayout.invokeResumeManually();
            }
        }
    }


    private boolean isBannerAlreadyExist(String posId) {
        return RsConfig.getInstance().banners.containsKey(posId);
    }

    private boolean isWzlAlreadyExit(String posId) {
        return RsConfig.getInstance().wzls.containsKey(posId);
    }

    /**
     * API of call-back for requestPermission
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission result to RsConfig, where any pending permission request is
        // handled.
        RsConfig.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityDestroy() {
        // Delegates teardown to RsConfig; the banners map is not touched directly here.
        RsConfig.getInstance().onDestroy();

    }


    @Override
    public void onApplicationEnterForeground(Activity activity) {
        // The time != 0 check below skips the relaunch until a background event has been recorded.
        // Going to the background at 1000 and returning at 1006 gives a gap of 6, so the splash is
        // shown; returning at 1005 gives 5, so it is not.
        long now = System.currentTimeMillis() / 1000;
        // show the splash again after more than 5 seconds in background
        if (now - time > 5 && time != 0) {
            // Uses the posid from init, so this shows the splash for that position.
            RsSplashActivity.startAct(posid, activity);
        }


    }

    @Override
    public void onApplicationEnterBackground(Activity activity) {
        // Overwritten on every background event, so the gap is always measured from the most
        // recent one.
        time = System.currentTimeMillis() / 1000;
        RsLogUtils.i("background");

    }


}
