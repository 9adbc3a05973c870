/*
 * Keeps one interstitial alive in a lazily created singleton. loadInterstitial stores the
 * application context and unit id, builds a fresh ad and starts loading it. The listener drops the
 * ad on a load failure and loads a replacement once it is closed. showInterstitial checks
 * readiness on the handler's thread.
 */
package com.nornenix.ebook.app.ad;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Google interstitial of the "open" placement ("gleins"): loaded on a cold start and shown when
 * the app comes back to the foreground. After it is closed the next one is loaded.
 */
public class AdDispatcher {
    private static AdDispatcher instance;
    private InterstitialAd interstitialAd;
    private Context context;
    private String adId;

    public static synchronized AdDispatcher getInstance() {
        if (instance == null) {
            instance = new AdDispatcher();
        }
        return instance;
    }

    public void loadInterstitial(Context context, String adId) {
        // Stored so the close listener can reload later without the caller's context.
        this.context = context.getApplicationContext();
        this.adId = adId;
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // After a failure the field is null, so showInterstitial does nothing until
                // loadInterstitial runs again.
                interstitialAd = null;
            }

            @Override
            public void onAdClosed() {
                loadInterstitial(AdDispatcher.this.context, AdDispatcher.this.adId);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the loaded interstitial on the handler's thread; does nothing when none is loaded. */
    public void showInterstitial(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so an ad that finishes
                // loading in between is shown.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }
}
