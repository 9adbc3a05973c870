/*
 * A BannerLayout that is always built with an explicit height and sets a five-second page timer.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

/** The carousel RsSDK.showInterstitialAds shows. */
public class CYBannerlayout extends BannerLayout {

    /**
     * height is passed unchanged to the BannerLayout constructor.
     */
    public CYBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int height) {
        super(activity, adTypeInfoBean, height);
    }

    /** Runs inside the super constructor, so it can only be a constant. */
    @Override
    protected int getTimer() {
        return 5;
    }
}
