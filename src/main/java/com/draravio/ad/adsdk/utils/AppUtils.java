/*
 * Two small helpers: the user agent string for requests, and loading a bitmap bundled in the app's
 * assets.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AppUtils {

    /** The system's HTTP user agent, sent with every ad request. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Falls back to "Android" when the property is unset, so the result is never null.
        return agent == null ? "Android" : agent;
    }

    /** Null when the asset is missing or can't be decoded. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
