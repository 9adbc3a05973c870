// Stand-in for Tencent GDT (com.qq.e, not served by any registry): no ads are served here, so every
// load reports "no ad" through the listener, on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** Constructing it starts the fetch, which here always ends in onNoAD. */
public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId, SplashADListener listener, int fetchDelay) {
        AdError.reportNoAD(listener);
    }
}
