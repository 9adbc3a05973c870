/*
 * Reuses the main tab adapter's icon tabs for the search screen and changes only which tab index
 * carries the tag marker.
 */
package com.nornenix.ebook.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Icon tabs of the search screen; the "new" dot sits on tab 1 (external search).
 */
public class SearchTabAdapter extends MainTabAdapter {
    public SearchTabAdapter(FragmentManager fragmentManager, String[] titles, int[] icons, Fragment[] fragments, int mode) {
        super(fragmentManager, titles, icons, fragments, mode);
        // This runs after super(...) returns, so it replaces whatever value the parent constructor
        // left in the inherited tagTab.
        tagTab = 1;
    }
}
