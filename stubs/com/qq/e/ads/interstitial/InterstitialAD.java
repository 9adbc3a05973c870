// Stand-in for Tencent GDT (com.qq.e, not served by any registry): no ads are served here, so every
// load reports "no ad" through the listener, on the main thread.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError.reportNoAD(listener);
    }

    /** Nothing is ever received, so there is nothing to show. */
    public void show() {
    }

    /**
     * Empty here; the SDK closes the popup of a shown ad.
     */
    public void closePopupWindow() {
    }

    public void destroy() {
        listener = null;
    }
}
