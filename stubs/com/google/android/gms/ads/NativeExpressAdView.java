// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by Maven Central): loads fail
// (no fill) like AdView's.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A subclass of AdView here, unlike in the SDK.
 */
public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
