// Stand-in for Tencent GDT (com.qq.e, not served by any registry): no ads are served here, so every
// load reports "no ad" through the listener, on the main thread.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * Ignored here; the SDK reloads the banner on this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError.reportNoAD(listener);
    }

    public void destroy() {
        listener = null;
    }
}
