/*
 * Holds SDK-wide state in one lazily created instance. setApplication must run first: it keeps the
 * application context and initialises the shared image loader. After that, getCommomParams can add
 * the package name and screen size to each request's query. The banner and text-link maps are
 * public and keyed by posid, so other SDK classes read and fill them directly.
 */
package com.draravio.ad.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.draravio.ad.adsdk.ui.WZLbanner;
import com.draravio.ad.adsdk.ui.base.BannerLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide state: the app context, the banners and text links by posid, and the query parameters
 * sent with every plan and report request.
 */
public class RsConfig {
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * making two instances.
     */
    private static RsConfig mInstance;
    public Map<String, BannerLayout> banners = new HashMap<>();
    public Map<String, WZLbanner> wzls = new HashMap<>();
    /**
     * Null until setApplication runs, which is why getCommomParams checks it.
     */
    private Context context;

    public static synchronized RsConfig getInstance() {
        if (mInstance == null) {
            mInstance = new RsConfig();
        }
        return mInstance;
    }

    /** Keeps the app context and makes sure the image loader the shelf ads use is ready. */
    public void setApplication(Activity activity) {
        // The application context is kept rather than the activity, so the singleton does not hold
        // a finished screen.
        this.context = activity.getApplicationContext();
        // An already initialised loader is left alone, so later setApplication calls from other
        // activities reuse the first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** Only the context is kept: RsSDK's show calls name their own posid. */
    public void setApplication(Activity activity, int adtype, String posid, int autorunLevel) {
        setApplication(activity);
    }

    /** A new map each call, since callers add pos_id and other values to the request. */
    public Map<String, String> getCommomParams() {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL == null ? "" : Build.MODEL);
        // Before setApplication the map holds only os, os_version and device_model; app_package
        // and the screen size are left out, not sent empty.
        if (context != null) {
            params.put("app_package", context.getPackageName());
            params.put("screen_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
            params.put("screen_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        }
        return params;
    }

    /** The SDK asks for no permission itself, so there is nothing to act on. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The banners stay with the screens that show them; only the context is kept. */
    public void onDestroy() {
    }
}
