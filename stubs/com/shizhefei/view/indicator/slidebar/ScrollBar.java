// Stand-in for ViewPagerIndicator's slidebar.ScrollBar: the mark drawn at the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.drawable.Drawable;

public interface ScrollBar {
    /**
     * Only two of the library's gravities exist here.
     */
    enum Gravity { BOTTOM, CENTENT_BACKGROUND }

    int getHeight(int tabHeight);

    int getWidth(int tabWidth);

    Gravity getGravity();

    Drawable getSlideDrawable();
}
