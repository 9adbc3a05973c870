/*
 * Shows one image ad in a RelativeLayout whose size comes from the measured image. loadAd takes
 * ads for the zone from AdManager's cache, or fetches them on the AsyncTask thread pool when the
 * cache is empty. setAdView then shows the first entry through BqImageLoader and reports progress
 * to the OnAdViewListener. Clicking the image opens the ad in the browser. onMeasure scales the
 * image by the ratio kept in mate and keeps the height at 50dp or more. Calling destroy cancels a
 * fetch that is still pending.
 */
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.ad.AdItem;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.executor.DisplayUtils;
import com.xyz.mobads.sdk.bean.AdSizeManger;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnAdViewListener;

import java.util.List;

public class AdInsertView extends RelativeLayout implements View.OnClickListener {


    private AdItem mAdBean;
    private long displayTime;

    private String mZoneid;
    /**
     * Scale ratio shared across measure passes; each pass changes it only when a new ratio
     * applies, and raises it back to 1 if it falls below.
     */
    private double mate = 1;//放大比率
    /**
     * Shorter side of the display, so the value is the same in portrait and landscape.
     */
    private int mScreenWidth;
    private int minHeight;//预留的高度

    private ImageView mImageView;
    private BqAdView mBqAdView;
    private OnAdViewListener mAdViewListener;
    /**
     * Kept so that a later loadAd or destroy can cancel a fetch still in flight.
     */
    private AsyncTask<Void, Void, List<BqAdView>> mAdViewTask;

    //AD 默认尺寸
    private static final AdSizeManger adSizeManger = AdSizeManger.SIZE_320x50;


    public AdInsertView(Context context, AdItem adBean, long countTime, boolean isPath) {
        super(context);
        mAdBean = adBean;
        mZoneid = adBean.getZoneId();
        displayTime = countTime;
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Minimum height of the view in pixels (50dp), applied at the end of onMeasure.
        minHeight = DisplayUtils.dp2pxInt(getContext(), 50);
        //填充控件
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);
    }

    public void setAdViewListener(OnAdViewListener adViewListener) {
        this.mAdViewListener = adViewListener;
    }

    /**
     * cancel(true) stops onPostExecute from running, so no listener callback arrives after
     * destroy.
     */
    public void destroy() {
        if (mAdViewTask != null) {
            mAdViewTask.cancel(true);
        }
    }


    public void loadAd() {
        // An empty or null zone id fails at once with code -100 and loads nothing.
        if (TextUtils.isEmpty(mZoneid)) {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-100, "appId为空"));
            }
            return;
        }
        List<BqAdView> mAdViewBeanList = AdManager.getInstance().getCacheAds(mZoneid);
        // A cache hit is shown synchronously on the calling thread, with no background task.
        if (mAdViewBeanList != null && mAdViewBeanList.size() > 0) {
            setAdView(mAdViewBeanList);
        } else {
            // Cancels an earlier fetch so only the newest result reaches setAdView.
            if (mAdViewTask != null) {
                mAdViewTask.cancel(true);
            }
            mAdViewTask = new AsyncTask<Void, Void, List<BqAdView>>() {
                @Override
                protected List<BqAdView> doInBackground(Void... voids) {
                    return AdManager.getInstance().getAdViewData(mZoneid);
                }

                @Override
                protected void onPostExecute(List<BqAdView> list) {
                    super.onPostExecute(list);
                    // onPostExecute runs on the main thread, so setAdView may touch the ImageView
                    // here.
                    setAdView(list);
                }
            };
            mAdViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null list reports failure -10002. A non-null list reports onSuccess even when empty, but
     * only a non-empty list sets mBqAdView and loads an image.
     */
    private void setAdView(List<BqAdView> list) {
        if (list != null) {
            if (mAdViewListener != null) {
                mAdViewListener.onSuccess(mZoneid);
            }
            if (list.size() > 0) {
                mBqAdView = list.get(0);
                // onAdShow fires only once the loader reports the image loaded, so it always
                // follows onSuccess.
                BqImageLoader.getInstance().loadAdImage(mAdBean.getZoneId(), mBqAdView, mImageView, mAdBean.getType(), displayTime, new BqImageLoader.OnLoadImageListener() {
                    @Override
                    public void onSuccess() {
                        if (mAdViewListener != null) {
                            mAdViewListener.onAdShow();
                        }
                    }
                });
                AdManager.getInstance().randomAdPosition(mZoneid, 0);
            }
        } else {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-10002, "广告信息返回错误"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before an ad is set do nothing. After the browser opens, the listener receives
        // onAdClose.
        if (mBqAdView != null) {
            AdManager.getInstance().openBrowser(getContext(), mBqAdView);
            if (mAdViewListener != null) {
                mAdViewListener.onAdClose();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are first measured against twice the offered width and height, in the same spec
        // mode, so their measured size is not capped by this view's bounds.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) * 2, MeasureSpec.getMode(heightMeasureSpec)));
        int count = getChildCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            if (adSizeManger == AdSizeManger.SIZE_320x50) {
                if (w > 0) {
                    // Both quotients use integer division. For example, screen 1080 gives one=3;
                    // image width 640 gives td=2, so mate=1.5. Widths under 640 give td≤1 and
                    // leave mate unchanged.
                    int one = mScreenWidth / 320;
                    int td = w / 320;
                    if (td > 1) {
                        mate = (float) one / td;
                    }
                }
                if (mate < 1) {
                    mate = 1;
                }
            } else if (adSizeManger == AdSizeManger.MATCH_PARENT) {
                if (w > 0) {
                    mate = (float) mScreenWidth / w;
                }
                if (mate < 1) {
                    mate = 1;
                }
            }
            // Passes the scaled width and height straight to the child's measure.
            view.measure((int) (w * mate), (int) (h * mate));
            // Only the first child's unscaled size counts toward this view's size.
            if (i == 0) {
                width += w;
            }
            if (i == 0) {
                height += h;
            }
        }
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        width = (int) (width * mate);
        height = (int) (height * mate);
        // Example: first child 40×30 with mate 1 gives height 30, raised to minHeight.
        if (height < minHeight) {
            height = minHeight;//预留高度
        }
        // AT_MOST lets the superclass settle on a size no larger than the computed one.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
