/*
 * Holds the app's remote ad and settings configuration as a lazily created singleton. loadConfig
 * fetches the settings JSON on TaskExecutor and derives adEnabled from adswitch, the publish flag
 * and the user's no-ad state. It also updates API and image hosts, and parseConfig then stores one
 * JSONObject per ad placement. Afterwards it posts to the given Handler to start the ad SDKs and
 * report the result. Each isXxxShown check combines a public closed flag, hasAdList on that
 * placement and isAdAllowed, which adds the network and new-install gates. The constructor
 * computes newInstall asynchronously, so until that task runs newInstall stays false.
 */
package com.nornenix.ebook.app.ad;

import android.os.Handler;
import android.text.TextUtils;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.callback.ActionCallback;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.google.android.gms.ads.MobileAds;
import com.xyz.mobads.sdk.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Created by getInstance on first use; the first creation also starts the install-date task.
     */
    private static AdConfig instance = null;

    /**
     * The "data" object from the most recent successful settings response; a failed request leaves
     * the earlier one in place, and parseConfig runs on it after every load.
     */
    private JSONObject data;

    /**
     * Master switch read by hasAdList, isEnabled and the SDK start in loadConfig; set from
     * adswitch only while publishHidden is false, and forced false for no-ad users.
     */
    private boolean adEnabled = false;
    /**
     * True when the applicable publish flag resolves to "no"; while true, setAdEnabled is ignored
     * and loadConfig leaves adEnabled at its previous value.
     */
    public boolean publishHidden = false;
    /**
     * True when fewer than 8 days separate the stored install time and now; written from a
     * background thread by the constructor.
     */
    private boolean newInstall;

    /**
     * Per-placement objects taken from the settings JSON, each read through its "list" array; a
     * key missing from the response leaves the field null, which makes the matching check false.
     */
    private JSONObject bannerDetail;
    private JSONObject blockNative;
    private JSONObject bannerBottom;
    private JSONObject bannerShudan;
    private JSONObject gdtStsw;
    private JSONObject bannerShelf;
    private JSONObject bannerZhanwai;
    private JSONObject shelfTxtLink;
    private JSONObject shelfNative;
    private JSONObject cover;

    /**
     * Set by callers outside this class; true suppresses the matching isXxxShown check.
     * bannerShelfClosed is read by both the shelf and the Zhanwai banner checks.
     */
    public boolean bannerDetailClosed;
    public boolean bannerBottomClosed;
    public boolean bannerShelfClosed;
    public boolean shelfNativeClosed;

    public boolean bannerShudanClosed;
    public boolean shelfTxtLinkClosed;
    public boolean bannerBsHomeClosed;
    public boolean bannerBsHome2Closed;
    public boolean insertRectClosed;
    public boolean coverClosed;
    public boolean bannerReadOverClosed;
    public boolean adFlag;
    /**Google 移动广告应用 ID*/
    private String gdtAppId;
    /**评论类型*/
    private int commentType = 2;

    private JSONObject textLink;

    private JSONObject open;

    private JSONObject searchNative;

    private JSONObject categoryList;

    private JSONObject topWeek;

    private JSONObject footprint;

    private JSONObject bannerBsHome;
    private JSONObject bannerBsHome2;
    private JSONObject bannerReadOver;

    private JSONObject shudanList;
    private JSONObject coverLast;
    private JSONObject insertRect;
    private JSONObject insertPageReadOver;

    /**
     * Value of swlsdkhost, handed to AdManager.setAppSid on the handler thread when ads are
     * enabled.
     */
    private String sdkHost;
    /**
     * Raw bdinghost and bdingsbhost strings; optString gives an empty string when a key is absent.
     */
    public String bindHost;
    public String bindSbHost;

    /**
     * The sub-object of "comment" whose key equals that object's "selected" value.
     */
    private JSONObject commentObject;

    /**
     * 是否未下发发布标记
     */
    private boolean noPublishFlag;

    /**
     * Returns before newInstall is known, because the install-date work runs on TaskExecutor.
     * Example: an install time stored 5 days ago gives days = 5, and 5 < 8, so newInstall becomes
     * true and isEnabled returns false.
     */
    public AdConfig() {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the first run writes the time, so later launches keep measuring from the
                // original install.
                if (!SpUtils.getInstance().contains("SP_INSTALL_APP_DATE_KEY")) {
                    SpUtils.getInstance().putString("SP_INSTALL_APP_DATE_KEY", String.valueOf(System.currentTimeMillis()));
                }
                String installTime = SpUtils.getInstance().getString("SP_INSTALL_APP_DATE_KEY", String.valueOf(System.currentTimeMillis()));
                int days = DateUtils2.daysBetween(Long.parseLong(installTime), System.currentTimeMillis());
                // Math.abs makes a negative count, such as -3 when the device clock is earlier
                // than the stored time, count the same as 3.
                newInstall = (Math.abs(days) < 8);
            }
        });

    }

    /**
     * Double-checked lazy creation under the class lock, so concurrent first callers get the same
     * instance.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * A new install blocks ads whatever adEnabled says.
     */
    public boolean isEnabled() {
        if (newInstall) {
            return false;
        }
        return adEnabled;
    }


    /**
     * AppUtils2.isNetworkConnected must also hold for the application; when it is false, every placement is
     * blocked.
     */
    private boolean isAdAllowed() {
        if (!AppUtils2.isNetworkConnected(AppGlobals.getApplication())) {
            return false;
        }
        return isEnabled();
    }

    /**
     * Has no effect while publishHidden is true, so an outside toggle cannot re-enable ads in that
     * state.
     */
    public void setAdEnabled(boolean isEnabled) {
        if (!publishHidden) {
            adEnabled = isEnabled;
        }
    }

    public JSONObject getBannerBottom() {
        return bannerBottom;
    }

    /**
     * The isXxxShown methods share this order: the closed flag and hasAdList (which needs
     * adEnabled and a non-empty list) come first, and only then isAdAllowed checks network and the
     * new-install rule.
     */
    public boolean isBannerBottomShown() {
        if (!bannerBottomClosed && hasAdList(bannerBottom)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBannerDetail() {
        return bannerDetail;
    }

    public boolean isBannerDetailShown() {
        if (!bannerDetailClosed && hasAdList(bannerDetail)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBannerZhanwai() {
        return bannerZhanwai;
    }

    /**
     * Closing the shelf banner also hides this placement, since the check reads bannerShelfClosed.
     */
    public boolean isBannerZhanwaiShown() {
        if (!bannerShelfClosed && hasAdList(bannerZhanwai)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBlockNative() {
        return blockNative;
    }

    /**
     * Placements without a closed flag, like this one, depend only on their list and isAdAllowed.
     */
    public boolean isBlockNativeShown() {
        if (hasAdList(blockNative)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getGdtStsw() {
        return gdtStsw;
    }

    public boolean isGdtStswShown() {
        if (hasAdList(gdtStsw)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBannerShelf() {
        return bannerShelf;
    }

    public JSONObject getShelfTxtLink() {
        return shelfTxtLink;
    }

    public boolean isShelfTxtLinkShown() {
        if (!shelfTxtLinkClosed && hasAdList(shelfTxtLink)) {
            return isAdAllowed();
        }
        return false;
    }

    public boolean isBannerShelfShown() {
        if (!bannerShelfClosed && hasAdList(bannerShelf)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getShelfNative() {
        return shelfNative;
    }

    public boolean isShelfNativeShown() {
        if (!shelfNativeClosed && hasAdList(shelfNative)) {
            return isAdAllowed();
        }
        return false;
    }


    public JSONObject getCover() {
        return cover;
    }

    public boolean isCoverShown() {
        if (!coverClosed && hasAdList(cover)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getOpen() {
        return open;
    }

    public boolean isOpenShown() {
        if (hasAdList(open)) {
            return isAdAllowed();
        }
        return false;

    }

    public boolean isSearchNativeShown() {
        if (hasAdList(searchNative)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getSearchNative() {
        return searchNative;
    }

    public boolean isCategoryListShown() {
        if (hasAdList(categoryList)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getCategoryList() {
        return categoryList;
    }

    public boolean isTopWeekShown() {
        if (hasAdList(topWeek)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getTopWeek() {
        return topWeek;
    }

    public boolean isFootprintShown() {
        if (hasAdList(footprint)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getFootprint() {
        return footprint;
    }


    public JSONObject getBannerBsHome() {
        return bannerBsHome;
    }

    public boolean isBannerBsHomeShown() {
        if (!bannerBsHomeClosed && hasAdList(bannerBsHome)) {
            return isAdAllowed();
        }
        return false;
    }


    public JSONObject getBannerBsHome2() {
        return bannerBsHome2;
    }

    public boolean isBannerBsHome2Shown() {
        if (!bannerBsHome2Closed && hasAdList(bannerBsHome2)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getInsertRect() {
        return insertRect;
    }

    public boolean isInsertRectShown() {
        if (!insertRectClosed && hasAdList(insertRect)) {
            return isAdAllowed();
        }
        return false;
    }


    public JSONObject getTextLink() {
        return textLink;
    }

    public boolean isTextLinkShown() {
        if (hasAdList(textLink)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBannerReadOver() {
        return bannerReadOver;
    }

    public boolean isBannerReadOverShown() {
        if (!bannerReadOverClosed && hasAdList(bannerReadOver)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getCoverLast() {
        return coverLast;
    }

    public boolean isCoverLastShown() {
        if (hasAdList(coverLast)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getInsertPageReadOver() {
        return insertPageReadOver;
    }

    public boolean isInsertPageReadOverShown() {
        if (hasAdList(insertPageReadOver)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getBannerShudan() {
        return bannerShudan;
    }

    public boolean isBannerShudanShown() {
        if (!bannerShudanClosed && hasAdList(bannerShudan)) {
            return isAdAllowed();
        }
        return false;
    }

    public boolean isShudanListShown() {
        if (hasAdList(shudanList)) {
            return isAdAllowed();
        }
        return false;
    }

    public JSONObject getShudanList() {
        return shudanList;
    }


    /**
     * Reserves 50 dp, converted by DensityUtils.dp2px, only when ads are allowed; otherwise layouts
     * get 0.
     */
    public int getBannerHeight() {
        if (isAdAllowed()) {
            return DensityUtils.dp2px(50.0F);
        }
        return 0;
    }

    /**
     * Fetches and parses on TaskExecutor, then posts SDK setup and the callback to handler's
     * thread. With a null handler the callback is never invoked. Exceptions in the fetch are
     * printed, and parsing still runs on whatever data holds.
     */
    public void loadConfig(final Handler handler, final ActionCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Set before the request, so it stays true even when the fetch fails.
                    ResourceUtils.configRequested = true;
                    JSONObject json = DownloadManager.fetchJson(ApiUrls.getSettingUrl(), true);
                    if (json != null) {//请求失敗使用以前设置
                        // A response without a "data" object leaves data null; the optInt call
                        // then throws, the outer catch ends this block, and parseConfig is
                        // skipped.
                        data = json.optJSONObject("data");
                        // Read now but applied to adEnabled only after the publish flag has been
                        // resolved below.
                        final int adSwitch = data.optInt("adswitch");
                        sdkHost = data.optString("swlsdkhost");

                        // Only the first entry is read, and its id is used only when its pkg
                        // matches ChannelUtils.getPackageName().
                        JSONArray juheArray = data.optJSONArray("gleappids");
                        if (juheArray != null && juheArray.length() > 0) {
                            JSONObject jsonObject = juheArray.optJSONObject(0);
                            String pkg = jsonObject.optString("pkg");
                            if (ChannelUtils.getPackageName().equals(pkg)) {
                                gdtAppId = jsonObject.optString("id");
                            }
                        }

                        JSONArray juheDefaultCodeArray = data.optJSONArray("gdtappid");
                        if (juheDefaultCodeArray != null && juheDefaultCodeArray.length() > 0) {
                            JSONObject juheDefaultCodeJsonObject = juheDefaultCodeArray.optJSONObject(0);
                            String pkg = juheDefaultCodeJsonObject.optString("pkg");
                            if (ChannelUtils.getPackageName().equals(pkg)) {
                                String gdtAppId = juheDefaultCodeJsonObject.optString("id");
                                if (!TextUtils.isEmpty(gdtAppId)) {
                                    AppGlobals.placeholderCode = gdtAppId;
                                }
                            }
                        }

                        open = data.optJSONObject("open");

                        String imageHost = data.optString("imagehost");
                        if (!TextUtils.isEmpty(imageHost)) {
                            SpUtils.getInstance().putString("SP_IMAGE_SERVICE_ADDRESS_KEY", imageHost);
                        }

                        // bakhost sets the API host first; a matching channel or applist entry
                        // below calls setApiHost again, and the last call wins.
                        String bakHost = data.optString("bakhost");
                        if (!TextUtils.isEmpty(bakHost)) {
                            AppConfig.getInstance().setApiHost(bakHost);
                        }

                        try {
                            // Stops at the first entry whose "to" equals the current channel. It
                            // applies that entry's inithost and publish flag, then any applist
                            // entries whose mktpgk matches the package, which override the channel
                            // values.
                            JSONArray channelArray = data.optJSONArray("channel");
                            if (channelArray != null && channelArray.length() > 0) {
                                for (int i = 0; i < channelArray.length(); i++) {
                                    JSONObject channelJsonObj = channelArray.optJSONObject(i);
                                    if (channelJsonObj != null) {
                                        String currentChannel = ChannelUtils.getChannel(AppGlobals.getApplication());
                                        String fromChannel = channelJsonObj.optString("to");
                                        String initHost = channelJsonObj.optString("inithost");
                                        if (fromChannel.equals(currentChannel)) {
                                            if (!TextUtils.isEmpty(initHost)) {
                                                AppConfig.getInstance().setApiHost(initHost);
                                            }

                                            String publishFlag = channelJsonObj.optString("publishflag");
                                            // Recomputed for each matching entry; a matching
                                            // applist entry overwrites it, so the last match
                                            // decides. If no channel matches, it keeps its earlier
                                            // value.
                                            noPublishFlag = TextUtils.isEmpty(publishFlag);
                                            boolean useFlag = channelJsonObj.optBoolean("useflag");
                                            applyPublishFlag(publishFlag, useFlag);

                                            JSONArray appJsonArray = channelJsonObj.optJSONArray("applist");
                                            if (appJsonArray != null && appJsonArray.length() > 0) {
                                                for (int i1 = 0; i1 < appJsonArray.length(); i1++) {
                                                    // A failure in one applist entry is printed and the
                                                    // loop goes on to the next.
                                                    try {
                                                        JSONObject appJsonObj = appJsonArray.optJSONObject(i1);
                                                        if (appJsonObj != null) {
                                                            String pkg = appJsonObj.optString("mktpgk");
                                                            String currentPkg = ChannelUtils.getPackageName();
                                                            if (currentPkg.equals(pkg)) {
                                                                String inithost = appJsonObj.optString("inithost");
                                                                if (!TextUtils.isEmpty(inithost)) {
                                                                    AppConfig.getInstance().setApiHost(inithost);
                                                                }

                                                                String publishFlag1 = appJsonObj.optString("publishflag");
                                                                noPublishFlag = TextUtils.isEmpty(publishFlag1);
                                                                boolean useFlag1 = appJsonObj.optBoolean("useflag");
                                                                applyPublishFlag(publishFlag1, useFlag1);

                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An applicable entry without a publishflag unhides ads and stores "yes",
                        // so a later applyPublishFlag with useflag reads a non-hidden local flag.
                        if (noPublishFlag) {
                            publishHidden = false;
                            SpUtils.getInstance().putString("SP_LAST_PUBLISHFLAG_KEY", "yes");
                        }
                        // UserManager.isNoAd() forces ads off regardless of adswitch. While
                        // publishHidden is set, adEnabled keeps its prior value and AdDataCleaner
                        // runs instead.
                        if (!publishHidden) {
                            // Example: adswitch 1 and a user without isNoAd gives true; adswitch 0
                            // or missing (optInt gives 0) gives false.
                            adEnabled = (adSwitch == 1);
                            if (UserManager.getInstance().isNoAd()) {
                                adEnabled = false;
                            }
                        } else {
                            AdDataCleaner.getInstance().clean(AppGlobals.getApplication());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a failed fetch, so a previously loaded data object is parsed
                // again.
                if (data != null) {
                    parseConfig(data);
                }

                if (handler != null) {
                    // MobileAds is skipped when no matching gleappids id was found, but
                    // AdManager.setAppSid still runs whenever adEnabled is true.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (adEnabled) {
                                    try {
                                        if (!TextUtils.isEmpty(gdtAppId)) {
                                            MobileAds.initialize(AppGlobals.getApplication(), gdtAppId);
                                        }
                                        AdManager.getInstance().setAppSid(AppGlobals.getApplication(), sdkHost);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (callback != null) {
                                    // Reports adEnabled itself, so newInstall and network state
                                    // are not reflected in this value.
                                    callback.onAdConfigReady(adEnabled);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 应用发布状态
     */
    private void applyPublishFlag(String installPublishFlag, boolean isUseFlag) {
        // With useflag true and a stored flag, the stored flag decides and nothing is written;
        // otherwise a non-empty server flag decides and is stored. Example: stored "no", useflag
        // true, server "yes" gives publishHidden true; useflag false instead gives false and
        // stores "yes". When both flags are empty, publishHidden is unchanged.
        String localFlag = SpUtils.getInstance().getString("SP_LAST_PUBLISHFLAG_KEY", "");
        if (isUseFlag && !TextUtils.isEmpty(localFlag)) {
            if (!TextUtils.isEmpty(localFlag)) {
                publishHidden = ("no".equals(localFlag));
            }
        } else if (!TextUtils.isEmpty(installPublishFlag)) {
            publishHidden = ("no".equals(installPublishFlag));
            SpUtils.getInstance().putString("SP_LAST_PUBLISHFLAG_KEY", installPublishFlag);
        }
    }


    /**
     * Overwrites every placement field from data, so a placement absent from the new response
     * becomes null. An exception aborts the rest, leaving fields assigned after the failing step
     * with their earlier values.
     */
    private void parseConfig(JSONObject data) {

        try {
            String bdznkey = data.optString("bdznkey");
            AppConfig.getInstance().setBdznKey(bdznkey);

            JSONObject jsonObj = data.optJSONObject("discover");//发现频道配置
            AppConfig.getInstance().setDiscoverConfig(ChannelUtils.getPackageName(), jsonObj);

            bannerShelf = data.optJSONObject("bannershelf");
            shelfTxtLink = data.optJSONObject("shelftxtlink");
            searchNative = data.optJSONObject("searchnative");
            categoryList = data.optJSONObject("categorylist");
            topWeek = data.optJSONObject("topweek");
            shelfNative = data.optJSONObject("shelfnative");
            cover = data.optJSONObject("cover");
            bannerBsHome = data.optJSONObject("bannerbshome");
            bannerBsHome2 = data.optJSONObject("bannerbshome2");
            shudanList = data.optJSONObject("shudanlist");

            bannerBottom = data.optJSONObject("bannerbottom");
            bannerShudan = data.optJSONObject("bannershudan");
            bannerDetail = data.optJSONObject("bannerdetail");
            blockNative = data.optJSONObject("blocknative");
            gdtStsw = data.optJSONObject("gdtstsw");
            bannerReadOver = data.optJSONObject("bannerreadover");
            coverLast = data.optJSONObject("coverlast");
            // These two keys use mixed case, unlike the others; optJSONObject matches keys
            // exactly.
            insertRect = data.optJSONObject("insertRect");
            textLink = data.optJSONObject("textlink");
            insertPageReadOver = data.optJSONObject("insertPagereadover");
            footprint = data.optJSONObject("myfootprint");//我的足迹

            bannerZhanwai = data.optJSONObject("bannerzhanwai"); //展外banner

            try {
                String swladtimer = data.optString("swladtimer");//设置SDK清除广告缓存时间
                if (!TextUtils.isEmpty(swladtimer)) {
                    // The value is in hours. Example: "1.5" gives 1.5 × 3,600,000 = 5,400,000 ms.
                    // Zero or negative results are not applied, and non-numeric text is caught
                    // just below.
                    float hours = Float.parseFloat(swladtimer);
                    long timer = (long) (hours * 60 * 60 * 1000);
                    if (timer > 0) {
                        AdManager.getInstance().setClearAdtimer(timer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String dingURL = data.optString("bdinghost");
            String dingShuBenURL = data.optString("bdingsbhost");
            bindHost = dingURL;
            bindSbHost = dingShuBenURL;

            // A missing "comment" object makes discussObj null, and the next call throws into the
            // outer catch, leaving commentType and commentObject unchanged. Example: selected
            // "livere" gives 1, "disqus" gives 2, and anything else, including an empty value,
            // gives 3.
            JSONObject discussObj = data.optJSONObject("comment");//评论配置
            String commentSelected = discussObj.optString("selected");
            commentObject = discussObj.optJSONObject(commentSelected);
            if ("livere".equals(commentSelected)) {
                commentType = 1;
            } else if ("disqus".equals(commentSelected)) {
                commentType = 2;
            } else {
                commentType = 3;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getCommentType() {
        return commentType;
    }

    public JSONObject getComment() {
        return commentObject;
    }


    /**
     * False for a null object or a missing key; true only when "close" reads as the string "1".
     */
    public boolean isClosed(JSONObject jsonObject) {
        return jsonObject != null && "1".equals(jsonObject.optString("close"));
    }

    /**
     * Reads "Interval" (capital I) as seconds and returns milliseconds; e.g. 30 gives 30000, and a
     * missing key gives 0.
     */
    public long getInterval(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optLong("Interval", 0) * 1000;
        }
        return 0;
    }

    /**
     * Returns null when data or its "list" is null, and an empty list for an empty array, so
     * callers must handle null. Each entry becomes an AdItem from adpt, adid and adidmiddle, with
     * absent fields as empty strings.
     */
    public List<AdItem> parseAdList(JSONObject data) {
        List<AdItem> items = null;
        if (data != null) {
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                items = new ArrayList<>();
                int lenght = list.length();
                for (int i = 0; i < lenght; i++) {
                    JSONObject jsonObject = list.optJSONObject(i);
                    String adpt = jsonObject.optString("adpt");
                    String adid = jsonObject.optString("adid");
                    String adidmiddle = jsonObject.optString("adidmiddle");

                    AdItem item = new AdItem(adpt, adid, adidmiddle);
                    items.add(item);
                }
            }
        }
        return items;
    }


    /**
     * Same as parseAdList, except that entries whose adpt is "gleins" are skipped; e.g. entries
     * [gleins, other] yield a one-item list.
     */
    public List<AdItem> parseAdListExcludingGleins(JSONObject data) {
        List<AdItem> items = null;
        if (data != null) {
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                items = new ArrayList<>();
                int lenght = list.length();
                for (int i = 0; i < lenght; i++) {
                    JSONObject jsonObject = list.optJSONObject(i);
                    String adpt = jsonObject.optString("adpt");

                    if ("gleins".equals(adpt)) {
                        continue;
                    }
                    String adid = jsonObject.optString("adid");
                    String adidmiddle = jsonObject.optString("adidmiddle");

                    AdItem item = new AdItem(adpt, adid, adidmiddle);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Needs adEnabled and a non-empty "list" array; newInstall and network state are left to
     * isAdAllowed.
     */
    public boolean hasAdList(JSONObject data) {
        boolean result = false;
        if (adEnabled) {
            if (data != null) {
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }
}
