/*
 * Supplies IndicatorViewPager with one fragment per page and a tab view per position. Each tab is
 * a FrameLayout holding a centered TextView with a compound icon and a small red dot. The three
 * arrays are indexed by position, so titles and icons must be at least as long as fragments, whose
 * length is the page count.
 */
package com.nornenix.ebook.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.utils.DensityUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * Tabs with an icon and a title (main screen). One tab carries a "new" dot until it has been
 * opened once (setTagViewed(true)). Mode 1 puts the icon above the title, mode 2 left of it.
 */
public class MainTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private final String[] titles;
    private final int[] icons;
    private final Fragment[] fragments;
    private final int mode;
    /**
     * Index of the dotted tab; subclasses may change it, and -1 or any index past the last tab
     * shows no dot.
     */
    protected int tagTab = 3;
    private boolean tagViewed;

    public MainTabAdapter(FragmentManager fragmentManager, String[] titles, int[] icons, Fragment[] fragments, int mode) {
        super(fragmentManager);
        this.titles = titles;
        this.icons = icons;
        this.fragments = fragments;
        this.mode = mode;
    }

    public void setTagViewed(boolean viewed) {
        // Only stored; the dot changes the next time getViewForTab runs for that tab.
        tagViewed = viewed;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A reused convertView is assumed to be a tab built below, with the text as child 0 and
        // the dot as child 1.
        FrameLayout tab = (FrameLayout) convertView;
        if (tab == null) {
            tab = new FrameLayout(container.getContext());
            TextView text = new TextView(container.getContext());
            text.setGravity(Gravity.CENTER);
            // Lets the text's drawable and color selectors follow the tab's selected state.
            text.setDuplicateParentStateEnabled(true);
            text.setCompoundDrawablePadding(DensityUtils.dp2px(2f));
            tab.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            View dot = new View(container.getContext());
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            int size = DensityUtils.dp2px(6f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // With CENTER_HORIZONTAL gravity the left margin moves the dot 14 dp right of center,
            // and it sits 4 dp below the top, near the icon's corner.
            lp.leftMargin = DensityUtils.dp2px(14f);
            lp.topMargin = DensityUtils.dp2px(4f);
            tab.addView(dot, lp);
        }
        TextView text = (TextView) tab.getChildAt(0);
        text.setText(titles[position]);
        // Any mode other than 2 puts the icon above the title.
        if (mode == 2) text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        else text.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
        tab.getChildAt(1).setVisibility(position == tagTab && !tagViewed ? View.VISIBLE : View.GONE);
        return tab;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments[position];
    }
}
