/*
 * A DrawerLayout that takes part in skin switching: its background helper reads the background
 * attributes at construction and reapplies them when the skin library calls applySkin.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinDrawerLayout extends DrawerLayout implements SkinCompatSupportable {
    private final SkinCompatBackgroundHelper skinHelper;

    public SkinDrawerLayout(Context context) {
        this(context, null);
    }

    public SkinDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper is created and loaded in the three-argument constructor, which the other two
        // delegate to, so every construction path sets it.
        skinHelper = new SkinCompatBackgroundHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
    }
}
