/*
 * Forces a horizontal layout to one fixed size, whatever its parent asks for. The width is the
 * shorter side of the screen and the height is the banner height, and both are read once when the
 * view is constructed.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.ad.AdConfig;

public class AdBannerLayout extends LinearLayout {

    private int bannerHeight;
    private int screenSide;


    public AdBannerLayout(Context context) {
        super(context);
        initSize();
    }

    public AdBannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    private void initSize() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Taking the smaller side keeps the width at the portrait width even when the view is
        // built in landscape; for example, 1080x1920 gives 1080.
        screenSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        bannerHeight = AdConfig.getInstance().getBannerHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming specs are discarded and replaced with EXACTLY specs, so layout params set
        // in XML do not change the size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenSide, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
