/*
 * Holds one shared instance of app settings. The API host lives in preferences through SpUtils.
 * The discover values live in memory and stay empty until setDiscoverConfig is called, so every
 * discover getter returns empty text before then. That one discover object feeds the tab getters,
 * the pay tips and rateApp's market list. openAppMarket is rateApp's fallback and can also be
 * called directly.
 */
package com.nornenix.ebook.app.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.bean.AppraisePlatform;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.widget.EvaluatePlatformDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * App-wide settings: the API host (kept in preferences, so the app or a test can point it at
 * another server, e.g. http://127.0.0.1:PORT) and the values of the server's "discover" config.
 */
public class AppConfig {
    private static final String SP_API_HOST_KEY = "SP_API_HOST_KEY";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AppConfig instance = new AppConfig();
    private String bdznKey;
    /**
     * Starts as an empty object rather than null, so the getters below can call the opt methods
     * without null checks.
     */
    private JSONObject discover = new JSONObject();

    public static AppConfig getInstance() {
        return instance;
    }

    /** The configured API host, or null when the built-in one applies. */
    public String getApiHost() {
        // Read from preferences on every call, so a host set through setApiHost applies to the
        // next caller without a restart.
        return SpUtils.getInstance().getString(SP_API_HOST_KEY, null);
    }

    public void setApiHost(String host) {
        SpUtils.getInstance().putString(SP_API_HOST_KEY, host);
    }

    public void setBdznKey(String key) {
        bdznKey = key;
    }

    /**
     * Keeps the server's "discover" object; an entry under the package name, when present, wins.
     * A null object keeps the discover tab hidden.
     */
    public void setDiscoverConfig(String pkg, JSONObject json) {
        // Example: with pkg "a.b" and json {"a.b":{"url":"u1"},"url":"u2"}, own is the inner
        // object and the tab URL is u1. Without that key the whole json is kept, giving u2. A null
        // json or null pkg skips the lookup.
        JSONObject own = json == null || pkg == null ? null : json.optJSONObject(pkg);
        discover = own != null ? own : json != null ? json : new JSONObject();
    }

    public boolean isShowDiscoverTab() {
        return !TextUtils.isEmpty(getDiscoverUrl());
    }

    /** "1" for the discover icon, anything else for the game icon. */
    public String getDiscoverTabType() {
        // Passes null as the fallback, so a missing type gives null, while the other getters give
        // an empty string.
        return discover.optString("type", null);
    }

    public String getDiscoverTabTitle() {
        return discover.optString("tabtitle");
    }

    public String getDiscoverTitle() {
        return discover.optString("title");
    }

    public String getDiscoverUrl() {
        return discover.optString("url");
    }

    public String getPayOtherTips() {
        return discover.optString("paytips");
    }

    /** Opens the app's page in the given market app, else defaultUrl in a browser. */
    public void openAppMarket(Context context, String marketPkg, String defaultUrl) {
        try {
            // setPackage limits this view intent to the named market app, and NEW_TASK lets a
            // context that is not an Activity start it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils2.openAdUrl(context, TextUtils.isEmpty(defaultUrl) ? "https://play.google.com/store/apps/details?id=" + context.getPackageName() : defaultUrl);
        }
    }

    public void openLink(Activity activity, String title, String desc, String url) {
        AppUtils2.openAdUrl(activity, url);
    }

    /** Offers the markets of the "markets" list; with none, opens Google Play directly. */
    public void rateApp(Activity activity) {
        List<AppraisePlatform> markets = null;
        // optJSONArray gives null when "markets" is absent or not an array, which leaves markets
        // null.
        JSONArray array = discover.optJSONArray("markets");
        if (array != null) {
            markets = new Gson().fromJson(array.toString(), new TypeToken<List<AppraisePlatform>>() {
            }.getType());
        }
        // An empty list is treated like a missing one and goes straight to the Play Store app.
        if (markets != null && !markets.isEmpty()) {
            new EvaluatePlatformDialog(activity, markets).show();
        } else {
            openAppMarket(activity, "com.android.vending", null);
        }
    }
}
