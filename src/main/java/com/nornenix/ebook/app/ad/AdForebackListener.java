/*
 * Wires the app into Foreback: init registers the lifecycle callbacks, then RsSDK and this
 * listener are added in that order, so RsSDK hears each transition first.
 */
package com.nornenix.ebook.app.ad;

import android.app.Activity;
import android.app.Application;

import com.draravio.ad.adsdk.RsSDK;
import com.draravio.ad.adsdk.utils.Foreback;

/**
 * Tells the ad layer when the app goes to the background and comes back: RsSDK re-shows its splash
 * and WelcomeAdManager its "open" ad, each after its own time away.
 */
public class AdForebackListener implements Foreback.Listener {

    /** Called once from Application.onCreate. */
    public static void register(Application application) {
        Foreback.init(application);
        // registerListener does not skip duplicates, so a second register call would deliver each
        // event twice.
        Foreback.registerListener(RsSDK.getInstance());
        Foreback.registerListener(new AdForebackListener());
    }

    @Override
    public void onApplicationEnterForeground(Activity activity) {
        WelcomeAdManager.getInstance().onForeground(activity);
    }

    @Override
    public void onApplicationEnterBackground(Activity activity) {
        WelcomeAdManager manager = WelcomeAdManager.getInstance();
        // The stored time lets WelcomeAdManager measure how long the app stayed away.
        manager.backgroundStartTime = System.currentTimeMillis();
        manager.inBackground = true;
    }
}
