/*
 * Launches the app-open ad when the app returns from the background, and offers a separate
 * interstitial at cold start. The constructor reads the open-ad config once: the rotation list,
 * the interval, a splash delay from "fshowtimer" in seconds, and the id of the first "gleins"
 * item. onForeground depends on other code setting backgroundStartTime and inBackground. If the
 * time away reaches the delay, rotateTask opens WelComeActivity for the next item or asks
 * AdDispatcher to show an interstitial.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nornenix.ebook.app.ui.activity.WelComeActivity;
import com.nornenix.ebook.app.utils.EventMessage;

import java.util.List;

import org.json.JSONObject;

public class WelcomeAdManager {
    private static WelcomeAdManager instance;
    private static Handler handler = new Handler();
    /**
     * Set outside this class. onForeground does nothing until this is non-zero and inBackground is
     * true.
     */
    public long backgroundStartTime;
    public boolean inBackground;
    private List<AdItem> adItems;
    private int rotateIndex;
    private long intervalMs;
    /**
     * "fshowtimer" seconds times 1000. A value of 0 turns off both the resume ad and the
     * cold-start ad.
     */
    private int splashDelayMs;
    private String splashAdId; // 冷启动时使用的广告ID，不参与轮循
    private Activity activity;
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
                adItem.getAdId();
                if ("swl".equals(adType)) {
                    WelComeActivity.startWithAd(activity, adItem);
                } else if ("xl".equals(adType)) {
                    WelComeActivity.startWithAd(activity, adItem);
                } else if ("gle".equals(adType)) {
                    WelComeActivity.startWithAd(activity, adItem);
                } else if ("gleins".equals(adType)) {
                    // Only "gleins" goes to AdDispatcher, which gets the shared handler. Every
                    // other listed type opens WelComeActivity with the item.
                    AdDispatcher.getInstance().showInterstitial(handler);
                } else if ("gdt".equals(adType)) {
                    WelComeActivity.startWithAd(activity, adItem);
                }
                rotateIndex++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private WelcomeAdManager() {
        try {
            JSONObject object = AdConfig.getInstance().getOpen();
            if (object != null) {
                adItems = AdConfig.getInstance().parseAdList(object);
                if (adItems != null && adItems.size() == 1) {
                    adItems.addAll(adItems);
                }
                intervalMs = AdConfig.getInstance().getInterval(object);

                String splashTimeStr = object.optString("fshowtimer");
                if (!TextUtils.isEmpty(splashTimeStr)) {
                    // For example, "3" gives 3000 ms. A non-numeric value throws, and the catch
                    // then skips the splashAdId search as well.
                    splashDelayMs = Integer.parseInt(splashTimeStr) * 1000;
                }

                for (AdItem adItem : adItems) {
                    if ("gleins".equals(adItem.getType())) {
                        splashAdId = adItem.getAdId();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WelcomeAdManager getInstance() {
        if (instance == null) {
            synchronized (WelcomeAdManager.class) {
                if (instance == null) {
                    instance = new WelcomeAdManager();
                }
            }
        }
        return instance;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    /**
     * Synchronized, and it clears inBackground before anything else, so one background period
     * triggers at most one rotation. Example: with a 3000 ms delay, 5 s away rotates and 2 s away
     * does not. The foreground event is posted either way.
     */
    public synchronized void onForeground(Activity activity) {
        try {
            if (backgroundStartTime == 0 || !inBackground) {
                return;
            }
            inBackground = false;
            if (AdConfig.getInstance().isOpenShown()
                    && splashDelayMs != 0
                    && (System.currentTimeMillis() - backgroundStartTime) >= splashDelayMs) {
                this.activity = activity;
                handler.post(rotateTask);
            }

            EventMessage messageEvent = new EventMessage();
            messageEvent.setKey("SWITCH_FOREGROUND_KEY");
            messageEvent.setData(true);
            org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses splashAdId directly without rotating. It is skipped when the config is off, the delay
     * is 0, or the list has no "gleins" item.
     */
    public void showColdStartAd(Context context) {
        if (AdConfig.getInstance().isOpenShown()
                && splashDelayMs != 0
                && !TextUtils.isEmpty(splashAdId)) {
            AdDispatcher.getInstance().loadInterstitial(context, splashAdId);
        }
    }
}
