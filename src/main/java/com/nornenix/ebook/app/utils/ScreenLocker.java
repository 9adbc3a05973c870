/*
 * Controls the reader window's keep-screen-on flag from a stored locked state and clears any
 * window brightness override. setLocked stores the state and applies it at once, refresh
 * re-applies it, and restoreScreen drops the flag without touching the stored state.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the reader's screen awake while locked, and follows the system brightness.
 */
public class ScreenLocker {
    private final Activity activity;
    private boolean locked;

    public ScreenLocker(Activity activity) {
        this.activity = activity;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        refresh();
    }


    /** Re-applies the keep-awake state and the system brightness to the window. */
    public void refresh() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE removes any brightness the window had set, so the system level
        // applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
        if (locked) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Gives the screen back to the system's timeout. */
    public void restoreScreen() {
        // locked keeps its value, so a later refresh adds the flag back if it is still true.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
