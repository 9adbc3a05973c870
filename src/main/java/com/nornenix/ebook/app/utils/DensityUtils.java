/*
 * Converts dp to pixels and reads the screen width from the system display metrics, so no Context
 * is needed.
 */
package com.nornenix.ebook.app.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dpToPxFloat(dp) + 0.5F);
    }

    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }
}
