/*
 * Auto-rotating ad banner built on a ViewPager: initView inflates the "rs_vp" layout, swaps in a
 * fixed-duration scroller and installs an AdViewPagerAdapter, and the constructors then start a
 * Handler loop that fires every 1000 ms. Each tick raises mStep and, once it passes the dwell
 * count stored for pageIndex in mCountTimes, moves to the next page or wraps to page 0. Two flags
 * hold the loop: mIsPause (lifecycle and touch scrolling) and mInvokePause (manual), and
 * releaseTimer ends it for good. Dwell counts start from getTimer() and are replaced by values the
 * adapter reports.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.ui.FixedSpeedScroller;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.ui.adapter.AdViewPagerAdapter;
import com.draravio.ad.adsdk.utils.Log;
import com.draravio.ad.adsdk.utils.RsUtils;

import java.lang.reflect.Field;

public abstract class BannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private int pageIndex = 0;
    private Activity activity;
    private ViewPager mViewPager;
    private AdViewPagerAdapter mViewPagerAadapter;
    private AdTypeInfoBean adTypeInfoBean;
    private int parentLayoutHeight;
    private String posid;
    /**
     * Ticks spent on the current page; reset to 0 on each automatic page change and whenever
     * scrolling comes to rest.
     */
    protected int mStep;
    private boolean mIsPause = false;
    private boolean mInvokePause = false;
    protected boolean isTerminateTimer;
    /**
     * Dwell ticks per page index; an index with no entry reads as 0, so such a page advances on
     * the next unpaused tick.
     */
    private SparseIntArray mCountTimes = new SparseIntArray();
    private int titleColor, barColor, backRes;

    public BannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        super(activity);
        this.activity = activity;
        this.adTypeInfoBean = adTypeInfoBean;
        initView();
        // mHandler is a field initializer, which runs before this constructor body, so startTimer
        // can already use it here.
        startTimer();
    }

    public BannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int parentLayoutHeight) {
        super(activity);
        this.activity = activity;
        this.adTypeInfoBean = adTypeInfoBean;
        this.parentLayoutHeight = parentLayoutHeight;
        initView();
        startTimer();
    }

    /**
     * 设置顶部title
     */
    public void setWebTitleBar(int barColor, int titleColor) {
        // Passes 0 as backRes.
        setWebTitleBar(barColor, titleColor, 0);
    }

    /**
     * Stored only; the values are read when a page is clicked, so values set after construction
     * still apply to later clicks.
     */
    public void setWebTitleBar(int barColor, int titleColor, int backRes) {
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.backRes = backRes;
    }

    private void initView() {
        final View view = LayoutInflater.from(activity).inflate(RsUtils.getRrsourceId(activity, "layout", "rs_vp"), this, true);
        mViewPager = (ViewPager) view.findViewById(RsUtils.getRrsourceId(activity, "id", "xl_viewpager"));
        mViewPager.addOnPageChangeListener(this);
        posid = adTypeInfoBean.getPosid();
        //滑动间隔时间
        initScrollSpeed();

        //初始化轮播图每一页轮播的时间
        initCountTimes();

        // The adapter reports a new dwell time per position, overwriting the getTimer() seed;
        // clicks open the URL in RsWebviewActivity with the current title-bar settings.
        mViewPagerAadapter = new AdViewPagerAdapter(activity, adTypeInfoBean, parentLayoutHeight, new OnTimeCountlisener() {
            @Override
            public void onTimesUp(int position, int time) {
                Log.i("adsdk", "newtime is " + time);
                mCountTimes.put(position, time);
            }
        }, new AdViewPagerAdapter.onItemClickListener() {
            @Override
            public void setItemClickListener(String url) {
                RsWebviewActivity.startAct(activity, url, barColor, titleColor, backRes);
            }
        });
        mViewPager.setAdapter(mViewPagerAadapter);
    }

    public void releaseBanner() {
        activity = null;
        releaseTimer();
    }


    /**
     * Pending ticks are removed, and the flag keeps a tick already running from rescheduling;
     * nothing here resets isTerminateTimer, so calling startTimer afterwards does not restart
     * rotation.
     */
    public void releaseTimer() {
        isTerminateTimer = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        mIsPause = true;
    }

    public void onResume() {
        mIsPause = false;
    }

    public void invokePauseManually() {
        mInvokePause = true;
    }

    public void invokeResumeManually() {
        mInvokePause = false;
    }

    /**
     * Each call starts its own self-rescheduling chain of messages; the constructors already call
     * it once, so another call makes ticks arrive more often.
     */
    public void startTimer() {
        Message message = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(message, 1000);
    }

    //设置viewpager的切换时间1秒
    private void initScrollSpeed() {
        try {
            // Replaces ViewPager's private mScroller through reflection so page changes animate
            // over the duration passed here; on any failure the exception is printed and the
            // default scroller stays. Needs mViewPager to be set first.
            Field mField = Class.forName("android.support.v4.view.ViewPager").getDeclaredField("mScroller");
            Scroller mScroller = new FixedSpeedScroller(activity);
            ((FixedSpeedScroller) mScroller).setmDuration(1000);
            mField.setAccessible(true);
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isTerminateTimer) {
                if (!(mIsPause || mInvokePause)) {
                    mStep++;
                    // Example: with a count of 5, mStep reaches 6 on the sixth unpaused tick, and
                    // only then does the page change.
                    if (mStep > mCountTimes.get(pageIndex)) {
                        // The wrap test uses the pager's current item rather than pageIndex; with
                        // 3 pages, being on item 2 sends the next move to 0.
                        if (mViewPager.getCurrentItem() >= mViewPagerAadapter.getCount() - 1) {
                            pageIndex = 0;
                        } else {
                            pageIndex++;
                        }
                        mViewPager.setCurrentItem(pageIndex, true);
                        mStep = 0;
                    }
                }
                // Rescheduling happens even while paused, so the loop keeps checking the flags
                // once a second until terminated.
                Message message1 = mHandler.obtainMessage();
                mHandler.sendMessageDelayed(message1, 1000);
            }
            return false;
        }
    });

    public AdViewPagerAdapter getAdapter() {
        return mViewPagerAadapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps pageIndex in step with manual swipes so the next automatic move continues from the
        // page the user chose.
        pageIndex = position;
        Log.i("adsdk", "onPageSelected position = " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /*
         * state：
         * 1、表示开始按下。取值：SCROLL_STATE_DRAGGING
         * 2、表示开始释放。取值：SCROLL_STATE_SETTLING
         * 0、表示滑动结束。取值：SCROLL_STATE_IDLE
         */
        if (1 == state) {
            mIsPause = true;
        } else if (2 == state) {
            mIsPause = true;
        } else if (0 == state) {
            // IDLE clears mIsPause, the same flag onPause sets, and restarts the count so the
            // settled page gets its full dwell time; mInvokePause is not touched by scrolling.
            mIsPause = false;
            mStep = 0;
        }
        Log.i("adsdk", "onPageScrollStateChanged state = " + state);
    }

    private void initCountTimes() {
        // Seeds only indices 0 to 4; later pages rely on adapter updates or read 0.
        for (int i = 0; i < 5; i++) {
            mCountTimes.put(i, getTimer());
        }
    }

    protected abstract int getTimer();

}
