/*
 * Both values are read fresh from the context's display metrics on each call; nothing is cached.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;

/** Screen size in pixels. */
public class DensityUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeiht(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
