/*
 * Wraps android.util.Log so that every message is tagged with the calling file's name and prefixed
 * with the caller's method and line. Each level method captures a stack trace, stores the caller's
 * details in static fields, and then builds the message from those fields.
 */
package com.draravio.ad.adsdk.utils;

import android.util.Log;

/**
 * Log工具类
 */
public class RsLogUtils {
    private RsLogUtils() {
        /* cannot be instantiated */

    }

    /**
     * 是否是debug模式
     */
    public static boolean isDebuggable() {

        // Always true, so every level method below always logs.
        return true;
    }

    /**
     * Set by getMethodNames just before createLog reads them, so each log call depends on those
     * two steps running in that order.
     */
    static String className;
    static String methodName;
    static int lineNumber;


    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(log);

        return buffer.toString();
    }

    /**
     * получение свойств объекта из которого вызван Log
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 0 is the logging method itself, such as e or i, so index 1 is the code that called
        // it.
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static void e(String message) {
        if (!isDebuggable())
            return;

        // Throwable instance must be created before any methods
        getMethodNames(new Throwable().getStackTrace());
        Log.e(className, createLog(message));
    }

    public static void i(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.i(className, createLog(message));
    }

    public static void d(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.d(className, createLog(message));
    }

    public static void v(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.v(className, createLog(message));
    }

    public static void w(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.w(className, createLog(message));
    }

    public static void wtf(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.wtf(className, createLog(message));
    }

}
