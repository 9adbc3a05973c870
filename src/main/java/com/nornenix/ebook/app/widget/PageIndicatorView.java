/*
 * Centered horizontal row of dots for a pager. setPageCount rebuilds the row with one dot per page
 * and highlights the first; setSelectedPage highlights one index and greys the rest.
 * setSelectedPage needs setPageCount to have run first, because the dot list is created there.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {
    private Context context = null;
    /**
     * Holds dp values until initView converts them to pixels once; for example, 7dp at density 3
     * becomes 21 px.
     */
    private int dotSize = 7;
    private int dotMargin = 4;
    private List<View> dots = null;

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        dotSize = DensityUtils.dp2px(dotSize);
        dotMargin = DensityUtils.dp2px(dotMargin);
    }

    public void setPageCount(int count) {
        // The first call creates the list. Later calls clear it and remove every child, so the row
        // matches the new count exactly.
        if (dots == null) {
            dots = new ArrayList<>();
        } else {
            dots.clear();
            removeAllViews();
        }

        // One params object is shared by every dot: a square of dotSize with dotMargin on each
        // side.
        LayoutParams lp = new LayoutParams(dotSize, dotSize);
        lp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);

        // A zero or negative count leaves the row empty, and no dot is highlighted.
        for (int i = 0; i < count; i++) {
            View v = new View(context);
            v.setBackgroundResource(R.drawable.view_radius_indicator_gray);
            addView(v, lp);
            dots.add(v);
        }

        if (dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.view_radius_indicator);
        }
    }

    /**
     * An index outside the range greys every dot.
     */
    public void setSelectedPage(int page) {
        for (int i = 0; i < dots.size(); i++) {
            if (i == page) {
                dots.get(i).setBackgroundResource(R.drawable.view_radius_indicator);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.view_radius_indicator_gray);
            }
        }
    }
}
