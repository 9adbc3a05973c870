/*
 * Lazily builds one OkHttpClient with a 15-second connect timeout, a 30-second read timeout and an
 * in-memory cookie jar. getInstance is synchronized, so concurrent first calls still create a
 * single client. Cookies live in a map keyed by host and are lost when the process ends.
 */
package com.nornenix.ebook.app.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient. Cookies are kept per host for the process, so the server's
 * login session travels with every later request.
 */
public class HttpClientManager {
    private static HttpClientManager instance;
    private final OkHttpClient client;

    private HttpClientManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new MemoryCookieJar())
                .build();
    }

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    private static class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            List<Cookie> kept = new ArrayList<>();
            // The merge starts from the host's unexpired cookies, and a stored cookie whose name
            // appears in the response is replaced; for example, stored a and b plus incoming b
            // keep a and the new b.
            for (Cookie old : loadForRequest(url)) {
                boolean replaced = false;
                for (Cookie c : list) {
                    replaced |= c.name().equals(old.name());
                }
                if (!replaced) kept.add(old);
            }
            kept.addAll(list);
            cookies.put(url.host(), kept);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> list = cookies.get(url.host());
            if (list != null) {
                for (Cookie c : list) {
                    // Expired cookies are filtered on each read but stay in the map until the next
                    // save for that host rewrites its list.
                    if (c.expiresAt() > System.currentTimeMillis()) result.add(c);
                }
            }
            return result;
        }
    }
}
