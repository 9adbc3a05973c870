/*
 * Hands one native ad for a zone to a callback without showing it. getNetiveInfo reads AdManager's
 * cache on a background thread, falls back to a network fetch when the cache is empty, and keeps
 * the first entry. The result is delivered on the main thread as onInfo, or as onFailed when no ad
 * was found. The task is not stored, so it cannot be cancelled.
 */
package com.xyz.mobads.sdk.ui;

import android.os.AsyncTask;

import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.listener.OnNetiveInfoListener;

import java.util.List;

public class NativeAdManager {

    private static NativeAdManager mInstance;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static NativeAdManager getInstance() {
        if (mInstance == null) {
            synchronized (NativeAdManager.class) {
                mInstance = new NativeAdManager();
            }
        }
        return mInstance;
    }

    /**
     * 成功回调onInfo 或者 onFailed
     *
     * @param listener
     */
    public void getNetiveInfo(String id, OnNetiveInfoListener listener) {
        new AsyncTask<Void, Void, BqAdView>() {
            @Override
            protected BqAdView doInBackground(Void... voids) {
                BqAdView mBqAdView = null;
                List<BqAdView> mAdViewBeanList = AdManager.getInstance().getCacheAds(id);
                if (mAdViewBeanList == null || mAdViewBeanList.size() == 0) {
                    // A null or empty cache result falls back to a network fetch.
                    mAdViewBeanList = AdManager.getInstance().getAdViewData(id);
                }
                if (mAdViewBeanList != null && mAdViewBeanList.size() > 0) {
                    // Only the first entry is returned; a null first entry leads to onFailed.
                    mBqAdView = mAdViewBeanList.get(0);
                    if (mBqAdView != null) {
                        AdManager.getInstance().randomAdPosition(id, 0);
                    }
                }
                return mBqAdView;
            }

            @Override
            protected void onPostExecute(BqAdView bqAdView) {
                super.onPostExecute(bqAdView);
                if (bqAdView != null) {
                    if (listener != null) {
                        listener.onInfo(bqAdView);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
