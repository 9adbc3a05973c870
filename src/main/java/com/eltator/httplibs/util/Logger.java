/*
 * Writes error messages to Android's log under "OkHttp", but only while debugEnabled is true.
 */
package com.eltator.httplibs.util;

import android.util.Log;

public class Logger {
    /*默认关闭*/
    private static boolean debugEnabled = false;

    public static void logError(String s) {
        if (debugEnabled)
            Log.e("OkHttp", s);
    }

}
