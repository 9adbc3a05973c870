// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by Maven Central): no ads are
// served here, so every load reports a failure (no fill) to the AdListener, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the SDK's InterstitialAd needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(listener);
    }

    /** Never loaded, so show() has nothing to show. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
