/*
 * Builds the server URLs the app requests by joining fixed paths onto a host. Most methods start
 * from getBaseUrl, which prefers the host set in AppConfig and otherwise uses a built-in default;
 * a few use fixed hosts of their own. Methods that depend on the reader's gender ask UserSettings
 * on each call, so changing that setting changes the next URL returned, with no cache to clear.
 * Arguments are inserted as given, with no encoding or checks.
 */
package com.nornenix.ebook.app.app;

import android.text.TextUtils;

import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.ui.book.UserSettings;

public class ApiUrls {
    /**
     * AppConfig is read on every call; TextUtils.isEmpty treats a null or empty configured host as
     * unset, so the default host is returned in both cases.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(AppConfig.getInstance().getApiHost())) {
            return AppConfig.getInstance().getApiHost();
        } else {
            return "https://book-api.example";
        }
    }

    /**
     * Picks the man or lady settings page from UserSettings.isMale; it does not use getBaseUrl, so
     * a configured API host has no effect on it.
     */
    public static String getSettingUrl() {
        return UserSettings.getInstance().isMale() ? "https://sdk.service.example/v4/kssqgoogle2/sdk/android_setting_man.html" : "https://sdk.service.example/v4/kssqgoogle2/sdk/android_setting_lady.html";
    }

    public static String getVersionUrl() {
        return "https://update.service.example/v4/kssqgoogle2/version.html";
    }

    /**
     * Reports go to AdConfig's bindSbHost when it is non-empty, otherwise to getBaseUrl; the host
     * is joined directly to /apply/report, so a host ending in a slash gives a double slash.
     */
    public static String getReportUrl() {
        String domain;
        if (TextUtils.isEmpty(AdConfig.getInstance().bindSbHost)) {
            domain = getBaseUrl();
        } else {
            domain = AdConfig.getInstance().bindSbHost;
        }
        return domain + "/apply/report";
    }

    public static String getBookActionUrl() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    /**
     * Example: with no configured host and isMale true, the result is the default host followed by
     * /v4/kssqgoogle2/man.html.
     */
    public static String getPortalUrl() {
        String type;
        if (UserSettings.getInstance().isMale()) {
            type = "/man.html";
        } else {
            type = "/lady.html";
        }
        return getBaseUrl() + "/v4/kssqgoogle2" + type;
    }

    public static String getBannerUrl() {
        String type;
        if (UserSettings.getInstance().isMale()) {
            type = "/banner_man.html";
        } else {
            type = "/banner_lady.html";
        }
        return getBaseUrl() + "/v4/kssqgoogle2" + type;
    }

    public static String getTopUrl() {
        String type;
        if (UserSettings.getInstance().isMale()) {
            type = "/top/man/index.html";
        } else {
            type = "/top/lady/index.html";
        }
        return getBaseUrl() + type;
    }

    /**
     * hot and page become path segments; for a male reader, getShudanAllUrl("1", "2") gives the
     * base host plus /shudan/man/all/1/2.html.
     */
    public static String getShudanAllUrl(String hot, String page) {
        String type;
        if (UserSettings.getInstance().isMale()) {
            type = "/shudan/man/all/" + hot + "/" + page + ".html";
        } else {
            type = "/shudan/lady/all/" + hot + "/" + page + ".html";
        }
        return getBaseUrl() + type;
    }

    public static String getShudanDetailUrl(String id) {
        return getBaseUrl() + "/shudan/detail/" + id + ".html";
    }

    public static String getShudanPersonalListUrl() {
        return getBaseUrl() + "/shudan/personallist/";
    }

    public static String getUserListUrl() {
        return getBaseUrl() + "/UserListAction.aspx";
    }

    /**
     * Several numbered variants here return exactly the same path as their unnumbered counterpart
     * and differ only in name.
     */
    public static String getUserListUrlV2() {
        return getBaseUrl() + "/UserListAction.aspx";
    }

    public static String getUserListUrlV3() {
        return getBaseUrl() + "/UserListAction.aspx";
    }

    public static String getBookInfoUrl(String bookid) {
        return getBaseUrl() + "/info/" + bookid + ".html";
    }

    public static String getBookActionUrlV2() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getBookActionUrlV3() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getBookUrl(String bookid) {
        return getBaseUrl() + "/book/" + bookid + "/";
    }

    public static String getBookChapterUrl(String bookid, String chapterid) {
        return getBaseUrl() + "/book/" + bookid + "/" + chapterid + ".html";
    }

    /**
     * Builds a path from the book id, name and author, then removes every dot from that whole
     * path, so an author "A.B" becomes "AB"; the fixed host is added afterwards, so its own dots
     * are kept.
     */
    public static String getUrlSourceApiUrl(String bookid, String bookname, String author) {
        String type = "/UrlSource/" + bookid + "/" + bookname + "/" + author;
        type = type.replace(".", "");
        return "https://api.service.example" + type + "/index.html";
    }

    public static String getBookCategoryUrl() {
        return getBaseUrl() + "/BookCategory.html";
    }

    /**
     * Example: getCategoryUrl("3", "hot", "1") yields the base host plus /Categories/3/hot/1.html.
     */
    public static String getCategoryUrl(String type, String hot, String page) {
        return getBaseUrl() + "/Categories/" + type + "/" + hot + "/" + page + ".html";
    }

    public static String getBookActionUrlV4() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getFontListUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/fontlist.html";
    }

    public static String getBookActionUrlV5() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "/register.aspx";
    }

    public static String getModifyUserUrl() {
        return getBaseUrl() + "/ModifyUser.aspx";
    }

    public static String getNewsIndexUrl() {
        return getBaseUrl() + "/news/index.html";
    }

    public static String getNewsUrl(String id) {
        return getBaseUrl() + "/news/" + id + ".html";
    }

    public static String getCopyrightUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/copyright.html";
    }

    public static String getLoginUrl() {
        return getBaseUrl() + "/Login.aspx";
    }

    public static String getLogoutUrl() {
        return getBaseUrl() + "/Logout.aspx";
    }

    /**
     * page is converted with String.valueOf, so page 2 appends page=2; key is appended exactly as
     * passed, so characters that need escaping in a query string must already be encoded by the
     * caller.
     */
    public static String getSearchUrl(String key, int page) {
        return getBaseUrl() + "/Search.aspx?isSearchPage=1&key=" + key + "&page=" + String.valueOf(page);
    }

    public static String getSearchEngineUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/SearchEngine.html";
    }

    public static String getHotBookUrl() {
        return getBaseUrl() + "/StaticFiles/HotBook1000.html";
    }

    public static String getBookshelfUrl() {
        return getBaseUrl() + "/Bookshelf.aspx";
    }

    public static String getBookActionUrlV6() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getBookActionUrlV7() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getRecommendUrl() {
        String type;
        if (UserSettings.getInstance().isMale()) {
            type = "/mantuijian.html";
        } else {
            type = "/ladytuijian.html";
        }
        return getBaseUrl() + "/v4/kssqgoogle2" + type;
    }

    public static String getWebInfoUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/webinfo.html";
    }

    /**
     * The arguments fill four path segments in order: getTopListUrl("a", "man", "new", "1") gives
     * /top/a/top/man/new/1.html after the base host.
     */
    public static String getTopListUrl(String type, String sex, String order, String hot) {
        return getBaseUrl() + "/top/" + type + "/top/" + sex + "/" + order + "/" + hot + ".html";
    }

    public static String getTopManMoreUrl(String topType, String filterType) {
        return getBaseUrl() + "/top/man/more/" + topType + "/" + filterType + ".html";
    }

    public static String getTopLadyMoreUrl(String topType, String filterType) {
        return getBaseUrl() + "/top/lady/more/" + topType + "/" + filterType + ".html";
    }

    public static String getBaiduSearchUrl(String key, String page, String type) {
        return "http://zhannei.baidu.com/cse/search?q=" + key + "&p=" + page + "&s=" + type;
    }

    public static String getBookActionUrlV8() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getBookActionUrlV9() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getBookshelfUrlV2() {
        return getBaseUrl() + "/Bookshelf.aspx";
    }

    /**
     * The result ends with id= and no value, so callers append the id themselves.
     */
    public static String getCommentHomeUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/cyhome.html?id=";
    }

    public static String getReviewConfUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/reviewconf.html";
    }

    public static String getPaydsTipsUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/paydstips.html";
    }

    public static String getRewardUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/dashang.html";
    }

    public static String getUserPayUrl() {
        return getBaseUrl() + "/UserPayAction.aspx";
    }

    public static String getUserPayUrlV2() {
        return getBaseUrl() + "/UserPayAction.aspx";
    }

    public static String getBookActionUrlV10() {
        return getBaseUrl() + "/BookAction.aspx";
    }

    public static String getTxtSitesUrl() {
        return getBaseUrl() + "/v4/kssqgoogle2/txtsites.html";
    }

    /**
     * Visit tracking uses its own fixed host and ignores both the configured API host and the ad
     * report host.
     */
    public static String getVisitTrackUrl() {
        return "https://stats.service.example/apply/visit";
    }

    public static final String getDisqusUrl(String bookid) {
        return "http://www.comments.example/disqus.html?bookid=" + bookid;
    }

    /**
     * webId follows the ident: prefix of the thread parameter, which selects the thread by
     * identifier within the fixed forum.
     */
    public static String getDisqusThreadUrl(String webId) {
        return "https://disqus.com/api/3.0/threads/details.json?forum=googleapp&thread=ident:" + webId + "&api_key=YOUR_DISQUS_API_KEY";
    }

    /**
     * The query fixes limit=3, popular ordering and an empty cursor, so only the first page of at
     * most three threaded posts is requested for the given thread.
     */
    public static String getDisqusPostsUrl(String threadId) {
        return "https://disqus.com/api/3.0/threads/listPostsThreaded?limit=3&thread=" + threadId + "&forum=googleapp&order=popular&cursor=&api_key=YOUR_DISQUS_API_KEY";
    }
}
