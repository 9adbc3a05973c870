// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by Maven Central): no ads are
// served here, so every load reports a failure (no fill) to the AdListener, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here, unlike the SDK's start-up.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
