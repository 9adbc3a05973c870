/*
 * Interstitial ad view: an image with a small close button at its top-right corner, measured to an
 * exact width of the screen's shorter side minus 60 dp. loadAd uses the same path as the banner:
 * take cached ads, or fetch them in the background and deliver them on the UI thread. setAdView
 * stores the first ad as the view's tag, reports success, loads the image through BqImageLoader
 * and reports a show when it completes. Clicking the image opens the tagged ad and reports a
 * click; clicking the close view reports a dismissal.
 */
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.executor.DisplayUtils;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;
import com.xyz.mobads.sdk.ui.view.BqCloseView;
import com.xyz.mobads.sdk.ui.view.BqImageView;

import java.util.List;

public class AdInsertScreenView extends RelativeLayout implements View.OnClickListener {
    private BqImageView mImageView;
    private BqCloseView mCloseView;
    private String mZoneid;
    private String mAdType;
    private int mScreenWidth;
    private long displayTime;
    private AsyncTask<Void, Void, List<BqAdView>> mAdViewTask;
    private OnSplashAdListener mSplashAdListener;

    public AdInsertScreenView(Context context, AdItem adBean, long displayTime) {
        super(context);
        this.mAdType = adBean.getType();
        this.mZoneid = adBean.getZoneId();
        this.displayTime = displayTime;
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The shorter side keeps the width the same in portrait and landscape. Example: a
        // 1080x1920 px screen starts from 1080 before the 60 dp margin is subtracted.
        mScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        mScreenWidth = mScreenWidth - DensityUtils.dp2px(60f);
        mImageView = new BqImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnClickListener(this);
        // Added first, so the close view added after it is drawn on top.
        addView(mImageView);
        final float size = 23f;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        // The close button is 23 dp converted to pixels. It is aligned to the parent's right edge
        // and, having no vertical rule, it sits at the top.
        int size1 = DisplayUtils.dip2px(getContext(), size);
        mCloseView = new BqCloseView(getContext(), size1);
        mCloseView.setOnClickListener(this);
        addView(mCloseView, layoutParams);
    }

    public void setAdViewListener(OnSplashAdListener mAdViewListener) {
        this.mSplashAdListener = mAdViewListener;
    }

    /**
     * Cancels only the pending data fetch, not an image load already started.
     */
    public void destroy() {
        if (mAdViewTask != null) {
            mAdViewTask.cancel(true);
        }
    }

    public void loadAd() {
        // A null or empty zone id fails at once with code -100 and starts no fetch.
        if (TextUtils.isEmpty(mZoneid)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onFailure(new ErrorInfo(-100, "appId为空"));
            }
        } else {
            List<BqAdView> cacheAds = AdManager.getInstance().getCacheAds(mZoneid);
            if (cacheAds != null && cacheAds.size() > 0) {
                setAdView(cacheAds);
            } else {
                // Cancelling the earlier task stops its onPostExecute from delivering a stale
                // list.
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
     * Unlike the banner, an empty list is treated like null and reported as failure -10002. The ad
     * is stored as the tag before any callback, so a click after onSuccess finds it.
     */
    private void setAdView(final List<BqAdView> list) {
        if (list != null && list.size() > 0) {
            BqAdView res = list.get(0);
            setTag(res);
            if (mSplashAdListener != null) {
                mSplashAdListener.onSuccess(mZoneid);
            }
            BqImageLoader.getInstance().loadAdImage(mZoneid, res, mImageView, mAdType, displayTime, new BqImageLoader.OnLoadImageListener() {
                @Override
                public void onSuccess() {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdShow();
                    }
                }
            });
            // Position 0 is the index of the ad taken from the list.
            AdManager.getInstance().randomAdPosition(mZoneid, 0);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onFailure(new ErrorInfo(-10002, "广告信息返回错误"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the image and the close view have this listener, so any other view here is the
        // close button. An image click reports onAdClick even if no ad has been tagged yet.
        if (view == mImageView) {
            BqAdView res = (BqAdView) getTag();
            if (res != null) {
                AdManager.getInstance().openBrowser(getContext(), res);
            }
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdClick();
            }
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdDismissed();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact width of mScreenWidth whatever the parent offers; the height spec passes
        // through unchanged.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
