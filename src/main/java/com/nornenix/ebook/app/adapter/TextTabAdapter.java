/*
 * Feeds an indicator view pager with text-only tabs. Each position maps to one title from the
 * array and one fragment from the list, and each tab view is a centred TextView at 14 sp.
 */
package com.nornenix.ebook.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * Text-only tabs over a list of fragment pages.
 */
public class TextTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private final String[] titles;
    private final List<Fragment> fragments;

    public TextTabAdapter(FragmentManager fragmentManager, String[] titles, List<Fragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, so titles needs at least as many
        // entries or getViewForTab throws ArrayIndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled view is reused as it is; only a freshly created TextView gets gravity and
        // size set, and the text is rewritten on every call.
        TextView tab = (TextView) convertView;
        if (tab == null) {
            tab = new TextView(container.getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
        }
        tab.setText(titles[position]);
        return tab;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }
}
