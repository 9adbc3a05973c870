/*
 * Banner ad view whose single image fills the whole layout and shows the first ad of a zone.
 * loadAd takes ads from AdManager's cache, or fetches them on the thread-pool executor when none
 * are cached, and hands them to setAdView on the UI thread. setAdView reports success, loads the
 * image through BqImageLoader and reports a show once the image completes; clicking the image
 * opens the ad through AdManager. Callbacks are skipped while no listener is set, so set one
 * before loadAd, and call destroy to cancel a pending fetch.
 */
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.ad.AdItem;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnAdViewListener;

import java.util.List;

public class AdBannerView extends RelativeLayout implements View.OnClickListener {
    private ImageView mImageView;
    private String mZoneid;
    private AsyncTask<Void, Void, List<BqAdView>> mAdViewTask;
    private OnAdViewListener mAdViewListener;
    private BqAdView mBqAdView;
    private AdItem mAdBean;
    private long displayTime;

    /**
     * adBean must be non-null, because the zone id is read from it here and its type is read again
     * in setAdView.
     */
    public AdBannerView(Context context, AdItem adBean, long displayTime, boolean isLaunch) {
        super(context);
        this.mAdBean = adBean;
        this.mZoneid = adBean.getZoneId();
        this.displayTime = displayTime;
        init();
    }

    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnClickListener(this);
        // FIT_XY with MATCH_PARENT stretches the image over the banner's full bounds, ignoring
        // aspect ratio.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mImageView, layoutParams);
    }

    public void setAdViewListener(OnAdViewListener mAdViewListener) {
        this.mAdViewListener = mAdViewListener;
    }

    /**
     * Cancels only the pending data fetch; an image load already handed to BqImageLoader is not
     * stopped here.
     */
    public void destroy() {
        if (mAdViewTask != null) {
            mAdViewTask.cancel(true);
        }
    }

    public void loadAd() {
        // A null or empty zone id fails at once with code -100 and starts no fetch.
        if (TextUtils.isEmpty(mZoneid)) {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-100, "appId为空"));
            }
        } else {
            List<BqAdView> cacheAds = AdManager.getInstance().getCacheAds(mZoneid);
            // Cached ads are applied synchronously, so onSuccess can fire before loadAd returns.
            if (cacheAds != null && cacheAds.size() > 0) {
                setAdView(cacheAds);
            } else {
                // Cancelling the earlier task means its onPostExecute will not run, so a stale
                // result cannot overwrite this request.
                if (mAdViewTask != null) {
                    mAdViewTask.cancel(true);
                }
                mAdViewTask = new AsyncTask<Void, Void, List<BqAdView>>() {
                    @Override
                    protected List<BqAdView> doInBackground(Void... voids) {
                        return AdManager.getInstance().getAdViewData(mZoneid);
                    }

                    @Override
                    protected void onPostExecute(List<BqAdView> adBeans) {
                        super.onPostExecute(adBeans);
                        setAdView(adBeans);
                    }
                };
                mAdViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A null list fails with code -10002. An empty list still reports onSuccess but loads no image
     * and leaves mBqAdView as it was, so clicks keep opening any earlier ad.
     */
    private void setAdView(List<BqAdView> adBeans) {
        if (adBeans != null) {
            if (mAdViewListener != null) {
                mAdViewListener.onSuccess(mZoneid);
            }
            int position = 0;
            int size = adBeans.size();
            if (size > 0) {
                mBqAdView = adBeans.get(0);
                BqImageLoader.getInstance().loadAdImage(mAdBean.getZoneId(), mBqAdView, mImageView, mAdBean.getType(), displayTime, new BqImageLoader.OnLoadImageListener() {
                    @Override
                    public void onSuccess() {
                        if (mAdViewListener != null) {
                            mAdViewListener.onAdShow();
                        }
                    }
                });
                // Position 0 is the index of the ad just taken from the list.
                AdManager.getInstance().randomAdPosition(mZoneid, position);
            }
        } else {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-10002, "广告信息返回错误"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before an ad has been chosen open nothing and report no click.
        if (mBqAdView != null) {
            AdManager.getInstance().openBrowser(getContext(), mBqAdView);
            if (mAdViewListener != null) {
                mAdViewListener.onAdClick();
            }
        }
    }
}
