/*
 * Holds process-wide statics: the Application, which stays null until assigned elsewhere, and a
 * shared executor whose unbounded queue keeps it at 15 threads, never growing toward the maximum
 * of 30.
 */
package com.nornenix.ebook.app.app;

import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppGlobals {
    public static Application application;
    public static Executor executor = new ThreadPoolExecutor(15, 30, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
    public static String placeholderCode = "0000000";

    public static Application getApplication() {
        return application;
    }
}
