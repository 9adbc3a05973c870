/*
 * Forwards only page selection from a ViewPager to a PageIndicatorView. Scroll offsets and state
 * changes are ignored, so the dot jumps when a page is selected instead of sliding.
 */
package com.nornenix.ebook.app.listener;

import android.support.v4.view.ViewPager;

import com.nornenix.ebook.app.widget.PageIndicatorView;

/** Moves the indicator's selected dot along with the pager. */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    private final PageIndicatorView indicator;

    public PageIndicatorListener(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A null indicator is allowed and makes the listener do nothing.
        if (indicator != null) {
            indicator.setSelectedPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
