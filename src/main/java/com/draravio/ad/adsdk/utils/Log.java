/*
 * Passes messages to android.util.Log only while islog is set; it starts false, so logging is off
 * by default.
 */
package com.draravio.ad.adsdk.utils;

/**
 * 自定义的Log
 * 控制log输出
 */

public class Log {

	public static boolean islog = false;

	public static void i(String tag, String msg) {
		if (islog)
			android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (islog)
			android.util.Log.e(tag, msg);
	}

}
