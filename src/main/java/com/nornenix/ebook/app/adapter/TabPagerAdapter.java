/*
 * Serves a fixed list of fragments to a ViewPager and, when given a TabLayout and titles, adds one
 * tab per title at construction. Catalogue and bookmark fragments supply their own page titles;
 * any other page takes the title at its position in the array, so the array must reach that
 * position.
 */
package com.nornenix.ebook.app.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nornenix.ebook.app.ui.fragment.BookCatalogueFragment;
import com.nornenix.ebook.app.ui.fragment.BookMarkFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private List<Fragment> fragments;

    /**
     * If either the tab layout or the titles are null, no tabs are created; the lengths of titles
     * and fragments are not compared.
     */
    public TabPagerAdapter(FragmentManager fm, TabLayout tabLayout, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        if (null != tabLayout && null != this.titles) {
            for (String title : this.titles) {
                tabLayout.addTab(tabLayout.newTab().setText(title));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the titles.
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to FragmentStatePagerAdapter, whose default is POSITION_UNCHANGED, so
        // notifyDataSetChanged does not recreate pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = this.fragments.get(position);
        if (fragment instanceof BookCatalogueFragment) {
            return ((BookCatalogueFragment) fragment).getCatalogueTitle();
        } else if (fragment instanceof BookMarkFragment) {
            return ((BookMarkFragment) fragment).getTitle();
        } else {
            return titles[position];
        }
    }
}
