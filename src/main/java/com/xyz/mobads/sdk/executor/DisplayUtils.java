package com.xyz.mobads.sdk.executor;

import android.content.Context;

public class DisplayUtils {

    public static float dp2px(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dp2pxInt(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
