/*
 * Reads package, version, channel and label facts from PackageManager, from the application in
 * AppGlobals or from the Context passed in; lookups that fail fall back to "default", "", 0 or
 * null instead of throwing.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.nornenix.ebook.app.app.AppGlobals;

/**
 * Package, channel and version facts about the app. The channel comes from the manifest
 * meta-data "CHANNEL".
 */
public class ChannelUtils {
    /** The channel marker file; file lists leave it out. */
    private static final String CHANNEL_FILE = "channel.txt";

    public static String getPackageName() {
        return AppGlobals.getApplication().getPackageName();
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data or a lookup that fails gives "default".
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf covers meta-data that the manifest parses as a number, which
                // comes back as an Integer instead of a String.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "default";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Empty string when the package info cannot be read.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package info cannot be read.
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        // The per-device ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName() {
        Context context = AppGlobals.getApplication();
        // loadLabel returns a CharSequence, which is turned into a String here.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The icon of an installed app, null when it is not installed. */
    public static Drawable getAppIcon(String pkg) {
        try {
            return AppGlobals.getApplication().getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            // NameNotFoundException for a package that is not installed lands here.
            return null;
        }
    }

    public static String getExcludedFileName() {
        return CHANNEL_FILE;
    }
}
