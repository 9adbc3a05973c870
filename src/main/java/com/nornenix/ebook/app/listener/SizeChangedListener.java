/*
 * Callback carrying a view's new and previous width and height.
 */
package com.nornenix.ebook.app.listener;

public interface SizeChangedListener {
    void onSizeChanged(int w, int h, int oldW, int oldH);
}
