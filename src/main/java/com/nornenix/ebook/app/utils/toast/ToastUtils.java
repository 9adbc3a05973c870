/*
 * Shows short toasts from any thread by posting to the main thread, cancelling the previous toast
 * first.
 */
package com.nornenix.ebook.app.utils.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nornenix.ebook.app.app.AppGlobals;

/**
 * Short toasts from any thread; a new one replaces the one on screen.
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so show may be called from any thread and the toast is still built
     * on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(int resId) {
        // The string is resolved on the caller's thread, before anything is posted.
        show(AppGlobals.getApplication().getString(resId));
    }

    public static void show(final String text) {
        if (text == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // toast is touched only on the main thread, inside these posts, so
                // cancel-then-replace needs no locking.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(AppGlobals.getApplication(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
