/*
 * Overrides only isLocalOnly, returning true; everything else is inherited from BookShelfFragment.
 */
package com.nornenix.ebook.app.ui.fragment;

/**
 * The only tab while AdConfig.publishHidden is set: the shelf of local books, with no search
 * and no server sync.
 */
public class SingleShelfFragment extends BookShelfFragment {

    @Override
    protected boolean isLocalOnly() {
        return true;
    }
}
