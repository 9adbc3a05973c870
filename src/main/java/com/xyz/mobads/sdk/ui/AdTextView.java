/*
 * Shows a text ad as a centered, padded, colored label. loadAd takes ads for the zone from
 * AdManager's cache, or fetches them on the AsyncTask thread pool when the cache is empty. The
 * first entry is kept, and its title is posted through a shared Handler. The label's text and
 * onAdShow are set in the same step. Clicking opens the kept ad in the browser and reports
 * onAdClick.
 */
package com.xyz.mobads.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.executor.DisplayUtils;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.bean.ErrorInfo;
import com.xyz.mobads.sdk.listener.OnAdViewListener;

import java.util.List;
import java.util.Timer;

public class AdTextView extends AppCompatTextView {


    private String mZoneid;
    private BqAdView mBqAdView;
    private OnAdViewListener mAdViewListener;
    private AsyncTask<Void, Void, List<BqAdView>> mAdViewTask;
    private Timer mTimer;
    /**
     * Static, so every instance posts through this one Handler, bound to the looper of the thread
     * that loads the class.
     */
    private static Handler mHandler = new Handler();

    public AdTextView(Context context, String appId) {
        super(context);
        mZoneid = appId;
        init();
    }

    /**
     * This constructor leaves mZoneid null, so loadAd reports failure -100.
     */
    public AdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        try {
            setTextColor(Color.parseColor("#12B7F5"));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) DisplayUtils.dp2px(getContext(), 10);
            int verpadding = (int) DisplayUtils.dp2px(getContext(), 5);
            setPadding(padding, verpadding, padding, verpadding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before an ad arrives do nothing and report nothing.
                if (mBqAdView != null) {//点击跳转
                    AdManager.getInstance().openBrowser(getContext(), mBqAdView);
                    if (mAdViewListener != null) {
                        mAdViewListener.onAdClick();
                    }
                }
            }
        });
    }

    public void setTxtGravity(int type) {
        setGravity(type);
    }

    public void setAdViewListener(OnAdViewListener adViewListener) {
        this.mAdViewListener = adViewListener;
    }


    public void loadAd() {
        //开启请求准备
        if (TextUtils.isEmpty(mZoneid)) {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-100, "appId为空"));
            }
            return;
        }
        // A cache hit is handled synchronously, without a background task.
        List<BqAdView> mAdViewBeanList = AdManager.getInstance().getCacheAds(mZoneid);
        if (mAdViewBeanList != null && mAdViewBeanList.size() > 0) {
            setAdView(mAdViewBeanList);
        } else {
            // Cancels a pending fetch so only the newest result reaches setAdView; a cancelled
            // task never calls onPostExecute.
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
                    setAdView(list);
                }
            };
            mAdViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setAdView(List<BqAdView> list) {
        // A null list reports failure -10002. An empty list still reports onSuccess but shows no
        // text.
        if (list != null) {
            if (mAdViewListener != null) {
                mAdViewListener.onSuccess(mZoneid);
            }
            if (list.size() > 0) {
                mBqAdView = list.get(0);//取第一个
                setText();
                AdManager.getInstance().randomAdPosition(mZoneid, 0);
            }
        } else {
            if (mAdViewListener != null) {
                mAdViewListener.onFailure(new ErrorInfo(-10002, "广告信息返回错误"));
            }
        }
    }

    private void setText() {
        // Posting through the Handler puts the text update on that handler's thread, whichever
        // thread called setAdView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBqAdView != null) {
                    if (mAdViewListener != null) {
                        mAdViewListener.onAdShow();
                    }
                    setText(mBqAdView.getAdtitle());
                }
            }
        });
    }
}
