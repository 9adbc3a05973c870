/*
 * Robolectric tests of DownloadManager against a local HTTP server that answers /info and /app.apk
 * with 200 and any other path with 404, echoing the request's query in a small JSON body. One test
 * covers the blocking GET with query params, the null result for a 404, and the CacheBean fallback
 * after the server stops. The other downloads a file with autoInstall and checks the installer
 * intent that Robolectric records on the application.
 */
package com.nornenix.ebook.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // /app.apk gets the same JSON body; its content does not matter, only that the
                // download completes.
                boolean found = exchange.getRequestURI().getPath().matches("/info|/app.apk");
                // A missing query is echoed as the text null.
                byte[] body = ("{\"status\":1,\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchJsonSendsParamsInQueryAndReturnsTheObject() {
        JSONObject json = DownloadManager.fetchJson(base + "/info", Collections.singletonMap("action", "addhit"));
        assertEquals(1, json.optInt("status"));
        assertEquals("action=addhit", json.optString("query"));
        // With the cache flag set but nothing stored for /missing, the 404 gives null.
        assertNull(DownloadManager.fetchJson(base + "/missing", true));
        // LitePal is set up here, before the first call that stores an answer.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        DownloadManager.fetchJson(base + "/info", true);
        // With the server stopped the next request fails to connect, so a result can only come
        // from the kept row.
        server.stop(0);
        assertEquals(1, DownloadManager.fetchJson(base + "/info", true).optInt("status")); // the kept answer
    }

    @Test
    public void downloadedApkOpensTheInstallerThroughAContentUri() throws Exception {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        final File[] done = new File[1];
        // overwrite(true) forces a real download even if app.apk remains from an earlier run.
        DownloadManager.with(AppGlobals.application).url(base + "/app.apk").overwrite(true).autoInstall(true).start(new DownloadListener2() {
            public void onStart() {
            }

            public void onProgress(long current, long total) {
            }

            public void onSuccess(File file, String url) {
                done[0] = file;
            }

            public void onError(Exception e, String url) {
            }
        });
        // Up to 200 rounds of 20 ms, about 4 s, idling the main looper so the posted onSuccess can
        // run.
        for (int i = 0; i < 200 && done[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // install ran before onSuccess was posted, so the intent is already recorded when the loop
        // ends; the content scheme comes from the SDK 24 branch of install.
        Intent install = shadowOf(AppGlobals.application).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
