package com.nornenix.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.ad.WelcomeAdManager;

/**
 * Registered by MainActivity at runtime. The home key (a system-dialog close with reason
 * "homekey") and screen off mark the app as gone to the background, so the hot-start ad can
 * measure the time away when WelcomeAdManager.onForeground runs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)
                || (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && "homekey".equals(intent.getStringExtra("reason")))) {
            WelcomeAdManager adManager = WelcomeAdManager.getInstance();
            if (!adManager.inBackground) {
                adManager.inBackground = true;
                adManager.backgroundStartTime = System.currentTimeMillis();
            }
        }
    }
}
