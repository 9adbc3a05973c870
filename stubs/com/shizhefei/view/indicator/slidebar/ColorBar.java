// Stand-in for ViewPagerIndicator's slidebar.ColorBar: a coloured line under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ColorBar implements ScrollBar {
    private final Drawable drawable;
    private final int height;
    private int width;

    /** color may be an ARGB value or a colour resource id. */
    public ColorBar(Context context, int color, int height) {
        this.drawable = new ColorDrawable(OnTransitionTextListener.resolveColor(context, color));
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? Math.min(width, tabWidth) : tabWidth;
    }

    @Override
    public Gravity getGravity() {
        // Always BOTTOM; the library's ColorBar can also be given another gravity.
        return Gravity.BOTTOM;
    }

    @Override
    public Drawable getSlideDrawable() {
        return drawable;
    }
}
