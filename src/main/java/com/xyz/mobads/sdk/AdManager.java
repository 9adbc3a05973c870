/*
 * Fetches ad lists from a server, caches them per ad position and decides what happens when an ad
 * is opened. setAppSid stores the host prefix used by getAdViewData and records the screen density
 * bucket. getAdViewData parses the response into BqAdView beans via objectToAdBean and stores the
 * list in cacheAds, which getCacheAds and randomAdPosition read later. openBrowser first tries
 * checkGoBookDetailOrActivity and falls back to a web page only when that returns false.
 */
package com.xyz.mobads.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.activity.WebViewActivity;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.executor.AdUrlBuilder;
import com.xyz.mobads.sdk.net.AdHttpClient;
import com.xyz.mobads.sdk.net.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * Set by setAppSid. getAdViewData puts it in front of the path from AdUrlBuilder.
     */
    private String mAdressIP;
    private static AdManager mInstance;
    private long swladtimer;
    /*屏幕分辨率*/
    private DpiLevel mMetricsDpi;
    private PackageManager mPackageManager;
    /*存储广告数据*/
    private Map<String, List<BqAdView>> cacheAds = new HashMap<>();

    public enum DpiLevel {
        ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi
    }

    /**
     * Creates the single shared instance lazily on the first call.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (AdManager.class) {
                mInstance = new AdManager();
            }
        }
        return mInstance;
    }

    public void setAppSid(Context context, String ssid_ip) {
        this.mAdressIP = ssid_ip;
        initScreenDpi(context);
    }

    private void initScreenDpi(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        float dpiX = metrics.xdpi, dpiY = metrics.ydpi;
        // Only the horizontal dpi is used, and each upper bound is inclusive: xdpi 400 falls in
        // (320, 480] and gives xxhdpi. A value at or below 0, or above 640, leaves mMetricsDpi
        // unchanged, which is null if it was never set.
        if ((float) 0 < dpiX & dpiX <= (float) 120) {
            mMetricsDpi = DpiLevel.ldpi;
        } else if ((float) 120 < dpiX & dpiX <= (float) 160) {
            mMetricsDpi = DpiLevel.mdpi;
        } else if ((float) 160 < dpiX & dpiX <= (float) 240) {
            mMetricsDpi = DpiLevel.hdpi;
        } else if ((float) 240 < dpiX & dpiX <= (float) 320) {
            mMetricsDpi = DpiLevel.xhdpi;
        } else if ((float) 320 < dpiX & dpiX <= (float) 480) {
            mMetricsDpi = DpiLevel.xxhdpi;
        } else if ((float) 480 < dpiX & dpiX <= (float) 640) {
            mMetricsDpi = DpiLevel.xxxhdpi;
        }
    }

    public DpiLevel getScreenDpi() {
        return mMetricsDpi;
    }

    /**
     * Returns true only when it started an in-app screen. "book" and "booklist" open detail
     * screens with extraid, while "innerscreen" looks for one of the app's declared activities
     * whose simple class name equals extraid. A null bean, any other stattype, an empty extraid,
     * no match or a lookup exception all give false.
     */
    public boolean checkGoBookDetailOrActivity(Context ctx, BqAdView mBean) {
        if (mBean != null) {
            String stattype = mBean.getStattype();
            String extraid = mBean.getExtraid();
            if ("book".equals(stattype)) {
                BookDetailActivity.start(ctx, extraid);
                return true;
            } else if ("booklist".equals(stattype)) {
                BookListDetailActivity.start(ctx, extraid);
                return true;
            } else if ("innerscreen".equals(stattype)) {
                if (!TextUtils.isEmpty(extraid)) {
                    try {
                        mPackageManager = ctx.getApplicationContext().getPackageManager();
                        // Reads the activities declared for this package, so extraid can only name
                        // a screen in the app's manifest.
                        ActivityInfo[] activityInfo = mPackageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                        for (ActivityInfo activity : activityInfo) {
                            Class<?> clz = Class.forName(activity.name);
                            if (null != clz && clz.getSimpleName().equals(extraid)) {
                                Intent intent = new Intent(ctx, clz);
                                // This flag lets the start succeed when ctx is not an Activity
                                // context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                                return true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public boolean isInteriorBrowser(BqAdView mBean) {
        if (mBean != null) {
            return isInteriorBrowser(mBean.getBrowser());
        }
        return false;
    }

    /**
     * Only the exact string "1" selects the in-app WebViewActivity; null, empty or any other value
     * means an external browser.
     */
    public boolean isInteriorBrowser(String mIsInteriorBrowser) {
        return "1".equals(mIsInteriorBrowser);
    }

    public void openBrowser(Context context, BqAdView mBean) {
        if (mBean != null) {
            if (!checkGoBookDetailOrActivity(context, mBean)) {
                openBrowser(context, mBean.getAdurl(), isInteriorBrowser(mBean));
            }
        }
    }

    private void openBrowser(Context ctx, String url, boolean isOpenByApp) {
        if (!TextUtils.isEmpty(url)) {
            if (isOpenByApp) {
                WebViewActivity.start(ctx, url);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // First targets the stock browser component by name. If starting it throws,
                    // for example because no such activity exists, the catch below retries with a
                    // plain VIEW intent and lets the system pick a handler.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    ctx.startActivity(intent);
                }
            }
        }
    }

    public List<BqAdView> getAdViewData(String adposid) {
        // Returns null when there is no response, no JSON body or no "ads" array. An array whose
        // elements are all non-objects yields an empty list, which still replaces the cache entry.
        AdResponse result = AdHttpClient.get(mAdressIP + AdUrlBuilder.build(adposid));
        if (result != null) {
            JSONObject adJsonObject = result.getJson();
            if (adJsonObject != null) {
                JSONArray mAdArrayJson = adJsonObject.optJSONArray("ads");
                if (mAdArrayJson != null) {
                    List<BqAdView> mDatas = new ArrayList<>();
                    int size = mAdArrayJson.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectJson = mAdArrayJson.optJSONObject(i);
                        if (objectJson != null) {
                            mDatas.add(objectToAdBean(objectJson));
                        }
                    }
                    addCacheAds(adposid, mDatas);
                    return mDatas;
                }
            }
        }
        return null;
    }

    public BqAdView objectToAdBean(JSONObject adJson) {
        BqAdView mBean = null;
        if (adJson != null) {
            mBean = new BqAdView();
            // optString yields an empty string for a missing key, so every field is non-null. The
            // raw JSON is kept as well.
            mBean.setAdid(adJson.optString("adid"));
            mBean.setAdtitle(adJson.optString("adtitle"));
            mBean.setAddesc(adJson.optString("addesc"));
            mBean.setAdurl(adJson.optString("adurl"));
            mBean.setTplid(adJson.optString("tplid"));
            mBean.setStattype(adJson.optString("stattype"));
            mBean.setExtraid(adJson.optString("extraid"));
            mBean.setImgurl(adJson.optString("imgurl"));
            mBean.setMimgurl(adJson.optString("mimgurl"));
            mBean.setLimgurl(adJson.optString("limgurl"));
            mBean.setHimgurl(adJson.optString("himgurl"));
            mBean.setXhimgurl(adJson.optString("xhimgurl"));
            mBean.setXxhimgurl(adJson.optString("xxhimgurl"));
            mBean.setBrowser(adJson.optString("browser"));
            mBean.setSubtitle(adJson.optString("subtitle"));
            mBean.setScore(adJson.optString("score"));
            mBean.setJson(adJson.toString());
        }
        return mBean;
    }

    public void setClearAdtimer(long time) {
        // This class only stores the value and returns it; nothing here reads it.
        swladtimer = time;
    }

    public long getClearAdtimer() {
        return swladtimer;
    }

    /*清除缓存*/
    public void clearAdCacheAds() {
        cacheAds.clear();
    }

    /*添加缓存*/
    public void addCacheAds(String adposid, List<BqAdView> datas) {
        cacheAds.put(adposid, datas);
    }

    public List<BqAdView> getCacheAds(String adposid) {
        return cacheAds.get(adposid);
    }
    /*将指定位置的广告移到末尾*/
    public synchronized void randomAdPosition(String adposid, int index) {
        try {
            List<BqAdView> mCacheDatas = getCacheAds(adposid);
            if (mCacheDatas != null) {
                mCacheDatas.add(mCacheDatas.remove(index));
                addCacheAds(adposid, mCacheDatas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
