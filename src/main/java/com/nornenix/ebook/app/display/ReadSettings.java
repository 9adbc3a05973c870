/*
 * Holds process-wide reader display state in public static fields, along with helpers that fill it
 * in or act on it. getDisplayInfo compares the real and usable display metrics to work out whether
 * a navigation bar is present. applyImmersive sets system UI flags on the window's decor view, and
 * the stored immersion preference is read and written through SpUtils. hasNotch picks a
 * brand-specific probe from the device brand, and each probe falls back to false when it cannot
 * answer. Every field is mutable and static, so every caller reads and writes the same values.
 */
package com.nornenix.ebook.app.display;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.nornenix.ebook.app.utils.SpUtils;

import java.lang.reflect.Method;
import java.util.Properties;

public class ReadSettings {

    public static boolean fullScreen = false;
    public static boolean notchScreen = false;
    public static int statusBarHeight = 0;
    /**
     * hasNotchSize reports true for any value above zero.
     */
    public static int notchHeight = 0;
    public static int navBarHeight = 0;
    /** A navigation bar takes part of the real display (set by getDisplayInfo). */
    public static boolean navBarShown = false;
    public static DisplayMetrics displayInfo;
    /** Set while the reader is closing, so layout and redraw requests are skipped. */
    public static boolean leaving = false;
    /** Immersive reading switched on in this process; cleared when the read-end page closes. */
    public static boolean immersionRead = false;
    public static boolean isChangeSourceShowing = false;

    /** The real size of the display; also sets navBarShown. */
    public static DisplayMetrics getDisplayInfo(Activity activity) {
        // Real metrics cover the whole display including system bars, while plain metrics cover
        // only the area left for the app.
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // For example, a real height of 2340 against a usable height of 2214 means the system
        // takes 126 pixels, so navBarShown becomes true. The width is checked too, to catch a bar
        // placed at the side.
        navBarShown = real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
        return real;
    }

    public static boolean isImmersionRead() {
        return immersionRead;
    }

    public static void setImmersionRead(boolean on) {
        immersionRead = on;
    }


    //是否开启沉浸式阅读
    public static boolean isImmersionEnabled() {
        // Defaults to true when the key has never been stored.
        return SpUtils.getInstance().getBoolean("SP_READ_IMMERSION_KEY", true);
    }

    //设置沉浸式阅读
    public static void setImmersionEnabled(boolean enable) {
        SpUtils.getInstance().putBoolean("SP_READ_IMMERSION_KEY", enable);
    }

    /**
     * 设置或清空沉浸式相关的View属性参数
     */
    public static void applyImmersive(final Activity activity, boolean isImmersionEnabled,boolean flag) {
        try {
            if (isImmersionEnabled) {
                int layoutFlags =  0;
                // With flag set, content is laid out behind the status bar only; otherwise it is
                // also laid out behind the navigation bar. In both cases only layout flags and
                // IMMERSIVE_STICKY are used, so neither bar is hidden here.
                if (flag) {
                    layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                int visibility = layoutFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
            } else {
                // With immersion off, the navigation bar is hidden and laid out over, with both
                // immersive modes set.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            // A failure is only printed, and the decor view keeps its previous flags.
            e.printStackTrace();
        }
    }


    public static boolean hasNotchSize(){
        return notchHeight>0;
    }


    /**
     * 判断机型
     */
    public static boolean hasNotch(Context mContext) {
        // 通过厂商判断是否有刘海屏
        boolean ret = false;
        // Uses Build.BRAND and compares it ignoring case; brands not listed here yield false.
        String manufacturer = Build.BRAND;
        if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
            ret = hasHuaweiNotch(mContext);
        } else if ("OPPO".equalsIgnoreCase(manufacturer)) {
            ret = hasOppoNotch(mContext);
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            ret = hasVivoNotch(mContext);
        } else if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            ret = hasXiaomiNotch(mContext);
        }

        return ret;
    }

    /**
     * 判断该机型是否有刘海屏
     */
    private static boolean hasHuaweiNotch(Context context){
        boolean result=false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Loaded by reflection because the class exists only on that vendor's builds. Any
            // failure leaves result false, and the return in finally also swallows every
            // exception.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            result=(Boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        } finally {
            return result;
        }
    }

    public static boolean hasOppoNotch(Context context){
        // Asks the package manager for a vendor-defined system feature name.
        boolean result = context.getPackageManager().
                hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return result;
    }

    public static boolean hasVivoNotch(Context context){
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Invokes the static isFeatureSupport with the constant shown; the result is cast from
            // Boolean.
            result=(Boolean)get.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        } finally {
            return result;
        }
    }

    public static  boolean hasXiaomiNotch(Context context) {
        boolean ret =false;
        try {
            String property ="ro.miui.notch";
            // prop is created empty, so getProperty returns null and this first check is false.
            // The result then rests on System.getProperty, which reads Java system properties.
            Properties prop = new Properties();
            ret =  "1".equals( prop.getProperty("ro.miui.notch"));
            if (!ret) {
                ret= "1".equals(System.getProperty(property));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
