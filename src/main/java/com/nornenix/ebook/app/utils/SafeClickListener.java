/*
 * Throttles clicks so that a rapid double tap runs onSafeClick only once. Each listener instance
 * keeps its own timer, so views sharing one instance are throttled together.
 */
package com.nornenix.ebook.app.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks arriving within the interval of the previous one.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private int clickInterval = 500;
    private long lastClickTime;

    protected abstract void onSafeClick(View v);

    public void setClickInterval(int ms) {
        clickInterval = ms;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Measured on the monotonic boot clock. With the default 500 ms, clicks at 1000, 1300 and
        // 1600 ms run the first and third, because a dropped click leaves lastClickTime unchanged.
        if (now - lastClickTime < clickInterval) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }
}
