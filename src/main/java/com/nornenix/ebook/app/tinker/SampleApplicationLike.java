package com.nornenix.ebook.app.tinker;

import android.app.Application;

import com.nornenix.ebook.app.ad.AdForebackListener;
import com.nornenix.ebook.app.app.AppGlobals;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

import org.litepal.LitePal;

import skin.support.SkinCompatManager;

/**
 * The app's Application (named by the manifest). It sets the globals and starts what the screens rely on.
 */
public class SampleApplicationLike extends Application {
    private static SampleApplicationLike appClient;

    /** when the user's book lists were last synced with the server */
    public long bookListSyncTime;

    public static SampleApplicationLike getAppClient() {
        return appClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appClient = this;
        AppGlobals.application = this;
        LitePal.initialize(this);
        SkinCompatManager.withoutActivity(this).loadSkin();
        BqImageLoader.getInstance().init(this);
        AdForebackListener.register(this);
    }
}
