/*
 * Singleton that holds insert and text-link ad settings together with views from several ad SDKs.
 * Its private constructor reads the insertRect and textLink placements from AdConfig once, so its
 * values reflect what AdConfig held when getInstance was first called. The NativeExpressAD
 * listener puts the first loaded view into bannerContainer and renders it. release destroys the
 * SDK views it holds and drops its references.
 */
package com.nornenix.ebook.app.ad;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.draravio.ad.adsdk.RsSDK;
import com.xyz.mobads.sdk.ui.AdInsertView;
import com.xyz.mobads.sdk.ui.AdTextView;

import java.util.List;

import org.json.JSONObject;

public class InsertAdManager {

    private static InsertAdManager instance;
    /**
     * Assigned AdConfig.isClosed of insertRect, so it is true when that placement's "close" is
     * "1".
     */
    private boolean enabled;
    /**
     * Milliseconds; taken from textLink only when insertRect is absent or gives 0.
     */
    private long interval;
    private String draravioBannerId;
    private List<AdItem> adItems;
    /**
     * Ad list parsed from the textLink placement; null when that placement or its list is missing.
     */
    private List<AdItem> fallbackAdItems;
    private AdInsertView adInsertView;
    private AdTextView adTextView;
    private LinearLayout bannerContainer;
    private LinearLayout nativeContainer;
    private LinearLayout textContainer;

    private NativeExpressAdView nativeExpressAdView;
    private NativeExpressADView nativeExpressView;
    private NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {

            // Destroys the view loaded earlier before replacing it, so only one loaded view is
            // held.
            if (nativeExpressView != null) {
                nativeExpressView.destroy();
            }
            nativeExpressView = list.get(0);
            // The view is attached before render is called; addAdView needs bannerContainer to be
            // set by then.
            addAdView(nativeExpressView);
            nativeExpressView.render();
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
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

    public static InsertAdManager getInstance() {
        if (instance == null) {
            synchronized (InsertAdManager.class) {
                if (instance == null) {
                    instance = new InsertAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads AdConfig only here, so creating the instance before loadConfig has parsed leaves these
     * fields at their defaults, and later config changes are not picked up.
     */
    private InsertAdManager() {

        JSONObject jsonObject = AdConfig.getInstance().getInsertRect();
        if (jsonObject != null) {
            enabled = AdConfig.getInstance().isClosed(jsonObject);
            interval = AdConfig.getInstance().getInterval(jsonObject);
            adItems = AdConfig.getInstance().parseAdList(jsonObject);
        }
        JSONObject textLinkObject = AdConfig.getInstance().getTextLink();
        if (textLinkObject != null) {
            if (interval == 0) {
                interval = AdConfig.getInstance().getInterval(textLinkObject);
            }
            fallbackAdItems = AdConfig.getInstance().parseAdList(textLinkObject);
        }
    }


    /**
     * Clears any existing child so the container shows a single ad.
     */
    private void addAdView(View view) {
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        bannerContainer.addView(view);
    }


    /**
     * Destroys SDK views and drops references so the singleton does not keep them alive.
     * draravioBannerId is not cleared, so each later call asks again to remove that banner.
     */
    public void release() {

        if (nativeExpressView != null) {
            nativeExpressView.destroy();
            nativeExpressView = null;
        }
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;
        }
        if (!TextUtils.isEmpty(draravioBannerId)) {
            RsSDK.getInstance().removeBanner(new String[]{draravioBannerId});
        }

        if (adInsertView != null) {
            adInsertView.destroy();
            adInsertView = null;
        }

        // The text view and containers are only dereferenced, not destroyed.
        if (adTextView != null) {
            adTextView = null;
        }


        if (textContainer != null) {
            textContainer = null;
        }


        if (nativeContainer != null) {
            nativeContainer = null;
        }
    }

}
