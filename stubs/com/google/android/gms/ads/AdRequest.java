// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by Maven Central): no ads are
// served here, so every load reports a failure (no fill) to the AdListener, on the main thread.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
