package com.xyz.mobads.sdk.listener;

/** The skip ring ran out or was tapped. */
public interface OnFinishProgressListener {
    void onFinish();
}
