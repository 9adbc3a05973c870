/*
 * Screen size helpers plus a by-name resource lookup in the calling app's package.
 */
package com.draravio.ad.adsdk.utils;

import android.app.Activity;
import android.content.Context;

public class RsUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenheight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The SDK finds its layouts and ids by name in the host app, e.g. ("layout", "rs_cp"). 0 if absent. */
    public static int getRrsourceId(Context context, String defType, String name) {
        // Callers must test for 0 before inflating a layout or finding a view, since 0 is never a
        // valid resource id.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
