/*
 * A banner view that inflates a ViewPager layout and fills it with five blank ImageViews, each
 * tagged with its index, through RsBannerAdapter. Every constructor runs the same three steps in
 * the same order: build the pages, set a countdown of 5 for each page, and swap the pager's
 * scroller. The scroller swap slows page transitions to a fixed duration. onPageSelected keeps
 * pageIndex in step with the visible page, and the other two listener methods do nothing.
 */
package com.draravio.ad.adsdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.ui.adapter.RsBannerAdapter;
import com.draravio.ad.adsdk.utils.RsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RsBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private List<ImageView> mImageviewList;
    private RsBannerAdapter mViewPagerAadapter;
    private ViewPager mViewPager;
    /**
     * The countdown values are keyed by page index 0 to 4, and every value starts at 5.
     */
    private SparseIntArray mCountTimes = new SparseIntArray();
    private Context context;
    private AdTypeInfoBean adTypeInfoBean;
    protected int mStep;
    protected boolean isTerminateTimer;
    private int pageIndex = 0;
    private boolean mIsPause = false;
    private String posid;
    private boolean mInvokePause = false;
    private OnTimeCountlisener mTimecallback;
    private AdTypeInfoBean mAdTypeInfoBean;


    public RsBannerView(Context context) {
        super(context);
        this.context = context;
        initView();
        initCountTimes();
        initScrollSpeed();

    }

    public RsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initCountTimes();
        initScrollSpeed();
    }

    public RsBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initCountTimes();
        initScrollSpeed();
    }

    private void initView() {

        // The layout is inflated with attachToRoot true, so it becomes a child of this view and
        // findViewById searches it.
        mViewPager = (ViewPager) LayoutInflater.from(context).inflate(RsUtils.getRrsourceId(context, "layout", "rs_vp"), this, true).
                findViewById(RsUtils.getRrsourceId(context, "id", "xl_viewpager"));
        mViewPager.addOnPageChangeListener(this);
        mImageviewList = new ArrayList<>();
        // The page count is fixed at five and must match the five keys filled in initCountTimes.
        for (int i = 0; i < 5; i++) {
            ImageView imageview = new ImageView(context);
            imageview.setTag(i);
            mImageviewList.add(imageview);
        }
        mViewPagerAadapter = new RsBannerAdapter(context, mImageviewList);
        mViewPager.setAdapter(mViewPagerAadapter);

    }

    /**
     * 每页倒计时初始为5
     */
    private void initCountTimes() {
        for (int i = 0; i < 5; i++) {
            mCountTimes.put(i, 5);
        }
    }


    /**
     * 通过反射替换ViewPager的Scroller，改变切换的速率
     */
    private void initScrollSpeed() {
        try {
            // This reads the private mScroller field of the support ViewPager. If the lookup or
            // assignment fails, the stack trace is printed and the default scroller stays in
            // place.
            Field field = Class.forName("android.support.v4.view.ViewPager").getDeclaredField("mScroller");
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(context);
            // FixedSpeedScroller is given a duration of 1000 before it replaces the pager's own
            // scroller.
            fixedSpeedScroller.setmDuration(1000);
            field.setAccessible(true);
            field.set(mViewPager, fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {

        // pageIndex holds the most recently selected page, from 0 to 4.
        pageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
