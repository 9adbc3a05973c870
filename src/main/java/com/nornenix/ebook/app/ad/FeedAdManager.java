/*
 * Shows a rotating native express ad in an inflated stub, working through the "gdt" feed config
 * entries in order. loadAds reads the config on a background executor and then posts rotateTask to
 * the handler. Each tick builds a new NativeExpressAD for the next entry, and expressListener
 * swaps the loaded view into adContainer. pause, resume and destroy do nothing until a config list
 * has been loaded.
 */
package com.nornenix.ebook.app.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.xyz.mobads.sdk.executor.TaskExecutor;

import java.util.List;

import org.json.JSONObject;

/**
 * feed广告管理
 */
public class FeedAdManager {

    private Context context;
    private List<AdItem> adConfigs;
    private boolean paused;
    private Handler handler = new Handler();
    //广点通广告
    private NativeExpressAD expressAd;
    /**------------------------ 刷新 ------------------------**/
    private long refreshInterval;
    /**
     * Grows by one on every successful tick; taken modulo the list size, it picks the next entry
     * in turn.
     */
    private int adIndex;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (refreshInterval != 0) {
                handler.postDelayed(rotateTask, refreshInterval);
            }
            if (paused) {
                return;
            }
            try {
                int size = adConfigs.size();
                // With two entries, adIndex 0, 1, 2, 3 selects entries 0, 1, 0, 1.
                int currentIndex = adIndex % size;
                AdItem adItem = adConfigs.get(currentIndex);
                String adtype = adItem.getType();
                String adid = adItem.getAdId();
                // Entries of any type other than "gdt" load nothing but still use up a turn, so
                // the previous ad stays on screen.
                if ("gdt".equals(adtype)) {
                    //加载广点通feed广告
                    loadExpressAd(adid);
                }
                adIndex++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**------------------------ 显示 ------------------------**/
    private LinearLayout adContainer;

    public void showInStub(Context context, ViewStub stswStub) {
        try {
            if (stswStub == null || !AdConfig.getInstance().isGdtStswShown()) {
                return;
            }
            // The stub is inflated right away; the ad container inside it is filled only after a
            // config loads.
            View stswView = stswStub.inflate();
            stswView.setVisibility(View.VISIBLE);
            loadAds(context, stswView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAds(final Context context, final View stswView) {
        // Kept for loadExpressAd, which needs a context on every tick.
        this.context = context;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = AdConfig.getInstance().getGdtStsw();
                if (json != null) {
                    refreshInterval = AdConfig.getInstance().getInterval(json);
                    adConfigs = AdConfig.getInstance().parseAdList(json);
                    if (adConfigs != null && adConfigs.size() == 1) {
                        // Appends the list to itself, so a single entry appears twice.
                        adConfigs.addAll(adConfigs);
                    }
                }
                if (adConfigs != null && adConfigs.size() > 0) {
                    // The container is looked up only when there is something to show; rotateTask
                    // and expressListener rely on it being set.
                    adContainer = (LinearLayout) stswView.findViewById(R.id.include_gdtstsw_adlist_layout);
                    handler.post(rotateTask);
                }
            }
        });

    }

    /**-------------------------- 广点通广告 --------------------------**/

    private ADSize createAdSize() {
        return new ADSize(-1, -2);
    }

    private void loadExpressAd(String adid) {
        // A new loader is built on every tick; all of them share expressListener.
        expressAd = new NativeExpressAD(context, createAdSize(), AppGlobals.placeholderCode, adid, expressListener);
        expressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        expressAd.loadAD(1);
    }

    private LinearLayout.LayoutParams layoutParams;
    private NativeExpressADView expressView;
    private NativeExpressAD.NativeExpressADListener expressListener = new NativeExpressAD.NativeExpressADListener() {

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            // Destroys the view currently shown before swapping in the new one.
            if (expressView != null) {
                expressView.destroy();
            }
            expressView = list.get(0);
            expressView.render();
            // Replaces the first child of the container.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeViewAt(0);
            }
            adContainer.addView(expressView);
            // The container height is fixed at 350 dp once, on the first load.
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(350.0F));
                adContainer.setLayoutParams(layoutParams);
            }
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

        @Override
        public void onNoAD(AdError adError) {
        }
    };

    public void pause() {
        // Before a config list has loaded there is no rotation yet, so the call is ignored.
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = true;
    }

    public void resume() {
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = false;
    }

    public void destroy() {
        // Stops rotation, releases the current ad view and drops every pending tick.
        if (adConfigs == null || adConfigs.size() == 0) {
            return;
        }
        paused = true;
        if (expressView != null) {
            expressView.destroy();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
