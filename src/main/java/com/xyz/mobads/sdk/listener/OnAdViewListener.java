package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.ErrorInfo;

/** Banner, insert and text-link ad events. */
public interface OnAdViewListener {
    void onSuccess(String zoneId);

    void onFailure(ErrorInfo errorInfo);

    void onAdShow();

    void onAdSwitch(int index);

    void onAdClose();

    void onAdClick();
}
