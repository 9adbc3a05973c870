/*
 * Told to redraw its list with the given fonts.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.ReadFont;

import java.util.List;

public interface FontListView {
    void refreshFontsView(List<ReadFont> fonts);
}
