/*
 * A BannerLayout with two constructors, one taking an explicit height, and the same five-second
 * timer as CYBannerlayout.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

/** The carousel RsSDK.showAdBanner and getBannerView show. */
public class HFBannerlayout extends BannerLayout {

    /**
     * Leaves the height to whatever the two-argument BannerLayout constructor chooses.
     */
    public HFBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        super(activity, adTypeInfoBean);
    }

    public HFBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int height) {
        super(activity, adTypeInfoBean, height);
    }

    /** Runs inside the super constructor, so it can only be a constant: 5 s per page until the server says otherwise. */
    @Override
    protected int getTimer() {
        return 5;
    }
}
