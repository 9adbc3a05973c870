/*
 * Shows a full-screen splash image ad with an optional countdown ring. loadAd first reads one ad
 * persisted in the CacheBean table under the key SP_SHOW_OPEN_ADVIEW_KEY. An expired entry is
 * deleted together with its cached image. When nothing valid is left, a random ad is fetched on
 * the thread pool. showSplashAdView tags the view with the ad for clicks, loads the image and
 * starts the timer. Once the image shows, a background task picks an ad for the next launch,
 * preloads its image and stores its JSON under that key. The listener learns of success, show,
 * click and, when the timer ends, dismissal.
 */
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;
import com.xyz.mobads.sdk.listener.OnFinishProgressListener;
import com.xyz.mobads.sdk.listener.OnSplashAdListener;
import com.xyz.mobads.sdk.ui.view.BqProgressbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class AdSplashView extends RelativeLayout implements View.OnClickListener {
    private String mZoneid;
    private String mAdType;

    private ImageView mImageView;
    private OnSplashAdListener mSplashAdListener;
    private AsyncTask<Void, Void, List<BqAdView>> mAdViewTask;

    private BqProgressbar mBqProgressbar;
    /**
     * Passed to the image loader and to the progress ring; set by the constructor or
     * setCountDownTime.
     */
    private long displayTime;//显示时长

    public AdSplashView(Context context, AdItem adBean, long time) {
        this(context, adBean, time, false);
    }

    public AdSplashView(Context context, AdItem adBean, long time, boolean isTiming) {
        super(context);
        mAdType = adBean.getType();
        mZoneid = adBean.getZoneId();
        displayTime = time;
        init(isTiming);
    }

    private void init(boolean isTiming) {
        //填充控件
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);
        // Without timing there is no progress ring, so onAdDismissed is never raised by this view.
        if (isTiming) {
            mBqProgressbar = new BqProgressbar(getContext());
            mBqProgressbar.setOutLineColor(Color.TRANSPARENT);
            mBqProgressbar.setInCircleColor(Color.parseColor("#AAC6C6C6"));
            mBqProgressbar.setProgressLineWidth(3);
            //动画结束监听
            mBqProgressbar.setFinishProgressListener(new OnFinishProgressListener() {
                @Override
                public void onFinish() {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdDismissed();
                    }
                }
            });
            // Kept hidden until the image has loaded, although its countdown starts earlier in
            // startTimer.
            mBqProgressbar.setVisibility(INVISIBLE);
            addView(mBqProgressbar);
        }
        setOnClickListener(this);
    }

    public void setAdViewListener(OnSplashAdListener adViewListener) {
        this.mSplashAdListener = adViewListener;
    }

    public void destroy() {
        if (mAdViewTask != null) {
            mAdViewTask.cancel(true);
        }
    }


    public void loadAd() {
        if (TextUtils.isEmpty(mZoneid)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onFailure(new ErrorInfo(-100, "appId为空"));
            }
            return;
        }
        BqAdView mBqAdView = null;
        try {
            // The stored row is the ad chosen during the previous show, so it can be displayed
            // without a network round trip.
            CacheBean bean = DataSupport.where("url = ?", "SP_SHOW_OPEN_ADVIEW_KEY").findFirst(CacheBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.getData())) {
                mBqAdView = AdManager.getInstance().objectToAdBean(new JSONObject(bean.getData()));//转化广告实体
                // An entry older than AdManager's clear timer has its image URL removed from the
                // memory and disk caches and its row deleted, and the view falls through to a
                // fresh fetch.
                if (mBqAdView != null && System.currentTimeMillis() - bean.getTime() > AdManager.getInstance().getClearAdtimer()) {
                    String url = BqImageLoader.getInstance().getAdImageUrl(mBqAdView);
                    ImageLoader.getInstance().getMemoryCache().remove(url);
                    ImageLoader.getInstance().getDiskCache().remove(url);
                    DataSupport.deleteAll(CacheBean.class, "url = ?", "SP_SHOW_OPEN_ADVIEW_KEY");
                    mBqAdView = null;
                }
            }
        } catch (Exception e) {
            // Any failure reading or parsing the row leaves mBqAdView null, so a network fetch
            // follows.
            e.printStackTrace();
        }
        if (mBqAdView != null) {
            // A null list tells showSplashAdView to fetch again when it picks the next ad.
            showSplashAdView(mBqAdView, null);
        } else {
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
                    BqAdView mBqAdView = null;
                    if (list != null && list.size() > 0) {
                        // Picks a uniformly random entry; an empty or null list passes null on,
                        // which reports failure.
                        mBqAdView = list.get(new Random().nextInt(list.size()));
                    }
                    showSplashAdView(mBqAdView, list);
                }
            };
            mAdViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showSplashAdView(BqAdView adView, List<BqAdView> adViewList) {
        if (adView != null) {
            // The tag carries the ad to onClick, which opens it in the browser.
            setTag(adView);
            if (mSplashAdListener != null) {
                mSplashAdListener.onSuccess(mZoneid);
            }
            //开屏广告图片加载
            BqImageLoader.getInstance().loadAdImage(mZoneid, adView, mImageView, mAdType, displayTime, new BqImageLoader.OnLoadImageListener() {
                @Override
                public void onSuccess() {
                    if (mBqProgressbar != null) {
                        mBqProgressbar.setVisibility(View.VISIBLE);
                    }
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdShow();
                    }
                    // Runs off the main thread, because it may fetch from the network and save to
                    // the database.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<BqAdView> adViews = new ArrayList<>();
                                // Reuses the list from this load when there is one; otherwise
                                // fetches it again.
                                if (adViewList == null || adViewList.size() == 0) {
                                    adViews = AdManager.getInstance().getAdViewData(mZoneid);
                                } else {
                                    adViews.addAll(adViewList);
                                }
                                // An empty list makes nextInt throw; the catch below swallows it
                                // and nothing is saved. A second random draw is taken if the first
                                // repeats the ad just shown, but it may repeat it again.
                                BqAdView mBqAdView = adViews.get(new Random().nextInt(adViews.size()));
                                if (adView.getAdid().equals(mBqAdView.getAdid())) {
                                    mBqAdView = adViews.get(new Random().nextInt(adViews.size()));
                                }
                                // Saves the chosen ad only when its image loaded, so the next
                                // launch can show it at once. The old row is deleted first,
                                // keeping at most one row under this key.
                                if (BqImageLoader.getInstance().loadImage(mBqAdView) != null) {
                                    DataSupport.deleteAll(CacheBean.class, "url = ?", "SP_SHOW_OPEN_ADVIEW_KEY");
                                    CacheBean bean = new CacheBean();
                                    bean.setUrl("SP_SHOW_OPEN_ADVIEW_KEY");
                                    bean.setData(mBqAdView.getJson());
                                    bean.setTime(System.currentTimeMillis());
                                    bean.save();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Runs right after the image load is requested, not after it completes.
            startTimer();
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onFailure(new ErrorInfo(-10002, "广告信息返回错误"));
            }
        }
    }

    /**
     * 设置开屏广告在屏幕中停留的时间
     *
     * @param time
     */
    public void setCountDownTime(long time) {
        // Zero is ignored. The value is read when showSplashAdView runs, and a cached ad shows
        // synchronously inside loadAd, so it must be set before loadAd to apply.
        if (time != 0) {
            displayTime = time;
        }
    }

    //开启倒计时
    private void startTimer() {
        if (mBqProgressbar != null) {
            mBqProgressbar.setText(getResources().getString(R.string.tips_skip_txt));
            mBqProgressbar.setTimeMillis(displayTime);
            mBqProgressbar.reStart();
        }
    }

    @Override
    public void onClick(View view) {
        // Before an ad is tagged, no browser opens, yet onAdClick is still reported.
        BqAdView adView = (BqAdView) getTag();
        if (adView != null) {
            AdManager.getInstance().openBrowser(getContext(), adView);
        }
        //点击事件监听
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdClick();
        }
    }


}
