package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.ErrorInfo;

/** Splash and interstitial ad events. */
public interface OnSplashAdListener {
    void onSuccess(String zoneId);

    void onFailure(ErrorInfo errorInfo);

    void onAdShow();

    void onAdDismissed();

    void onAdClick();
}
