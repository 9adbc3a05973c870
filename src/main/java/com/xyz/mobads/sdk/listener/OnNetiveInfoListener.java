package com.xyz.mobads.sdk.listener;

import com.xyz.mobads.sdk.bean.BqAdView;

/** Exactly one of the two is called, on the main thread. */
public interface OnNetiveInfoListener {
    void onInfo(BqAdView bqAdView);

    void onFailed();
}
