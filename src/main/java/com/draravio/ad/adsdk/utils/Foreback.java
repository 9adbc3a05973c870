/*
 * Counts started activities through the lifecycle callbacks and fires listeners only on
 * transitions. Background fires when the count drops to zero without a configuration change.
 * Foreground fires when the count rises from zero after a background. A cold start fires nothing,
 * since background starts out false.
 */
package com.draravio.ad.adsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the whole app goes to the background (its last started activity stops) and
 * when it comes back. A configuration change (e.g. rotation) is neither.
 */
public class Foreback implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onApplicationEnterForeground(Activity activity);

        void onApplicationEnterBackground(Activity activity);
    }

    private static final Foreback INSTANCE = new Foreback();
    /**
     * Copy-on-write, so a listener may register while a callback iterates; the list is static and
     * listeners are never removed.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static boolean registered;
    private int started;
    private boolean background;

    /** Only the first call registers; later calls do nothing. */
    public static synchronized void init(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(INSTANCE);
            registered = true;
        }
    }

    public static void registerListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the app is in the background with started at 0 and one activity starts. 0 == 0
        // and background is true, so foreground fires and started becomes 1. A second activity
        // starting sees 1 and fires nothing.
        if (started++ == 0 && background) {
            background = false;
            for (Listener l : listeners) {
                l.onApplicationEnterForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On rotation the old activity stops (started 1 to 0) but isChangingConfigurations is
        // true. background therefore stays false, and the new activity's start fires no
        // foreground.
        if (--started == 0 && !activity.isChangingConfigurations()) {
            background = true;
            for (Listener l : listeners) {
                l.onApplicationEnterBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
