// Stands in for Sohu Changyan's com.sohu.cyan.android.sdk.api.CyanSdk (comment SDK entry point); only the
// members the app calls, written from its callers. The app's comments are kept by its own server (the backend
// stand-in keeps them in memory), so there is no third-party sign-in: startAuthorize does nothing.
package com.sohu.cyan.android.sdk.api;

import android.app.Activity;
import android.content.Context;

public class CyanSdk {
    private static CyanSdk instance;

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) instance = new CyanSdk();
        return instance;
    }

    /** platform: the sign-in platform code the caller passes (2 or 3). */
    public void startAuthorize(int platform, Activity activity) {
    }
}
