/*
 * Robolectric tests of the ad configuration and placements, driven by an in-process HTTP server.
 * setUp starts the server and replaces HttpClientManager's private client with one whose
 * interceptor sends every *.example host to it, and tearDown puts the original client back. load
 * writes an install date and a VIP state, loads an AdConfig and pumps the main looper until its
 * callback fires. The tests then read placements from that config, render a banner from it, or
 * plug it into the shelf adapter.
 */
package com.nornenix.ebook.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookShelfListAdapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.callback.ActionCallback;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.HttpClientManager;
import com.nornenix.ebook.app.utils.SpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.ui.AdBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/** Settings and ads come from a local server; the app's fixed settings URL is routed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPlacementTest {
    /**
     * One day in milliseconds, 86,400,000; the 1000L keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private HttpServer server;
    private OkHttpClient original;
    private String base;
    /**
     * Query strings of the /ads requests in arrival order, added on the server thread and read by
     * the tests after waiting.
     */
    private final List<String> adRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body;
                // Only /ads counts as an ad request; every other path, the rerouted settings URL
                // included, gets the same settings document.
                if (ex.getRequestURI().getPath().equals("/ads")) {
                    adRequests.add(ex.getRequestURI().getQuery());
                    // base is read when a request arrives, not when the handler is made, so it is
                    // already set even though it is assigned after createContext.
                    body = "{\"ads\":[{\"adid\":\"7\",\"adtitle\":\"Test ad\",\"adurl\":\"" + base + "/go\",\"imgurl\":\"" + base + "/a.png\"}]}";
                } else {
                    // swlsdkhost is base, so ad requests for the swl placements come back to this
                    // server as /ads, as the adposid query in the banner test shows.
                    body = "{\"data\":{\"adswitch\":1,\"swlsdkhost\":\"" + base + "\",\"comment\":{\"selected\":\"none\"},"
                            + "\"bannerdetail\":{\"list\":[{\"adpt\":\"gdt\",\"adid\":\"g1\"}],\"Interval\":30},"
                            + "\"bannerbottom\":{\"list\":[{\"adpt\":\"swl\",\"adid\":\"zone1\"}],\"Interval\":30},"
                            + "\"shelfnative\":{\"list\":[{\"adpt\":\"swl\",\"adid\":\"zone2\"}],\"Interval\":30}}}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                // The length given is the byte count, not the character count, and the body is
                // sent with that fixed length.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // route the app client's requests to *.example hosts (the fixed https settings URL) to the local server
        final HttpUrl local = HttpUrl.get(base);
        Field client = HttpClientManager.class.getDeclaredField("client");
        client.setAccessible(true);
        original = HttpClientManager.getInstance().getClient();
        // Built from a fresh builder, so it has only this interceptor and OkHttp defaults.
        OkHttpClient routed = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url();
                if (url.host().endsWith(".example")) {
                    url = url.newBuilder().scheme("http").host(local.host()).port(local.port()).build();
                }
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        }).build();
        // Replaces the singleton's private field by reflection; original is kept so tearDown can
        // restore it for later test classes.
        client.set(HttpClientManager.getInstance(), routed);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        Field client = HttpClientManager.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(HttpClientManager.getInstance(), original);
    }

    private AdConfig load(long installedDaysAgo, boolean noAdUser) throws Exception {
        // Stored as a millisecond timestamp string: 30 days ago is now minus 2,592,000,000.
        SpUtils.getInstance().putString("SP_INSTALL_APP_DATE_KEY", String.valueOf(System.currentTimeMillis() - installedDaysAgo * DAY));
        UserManager.getInstance().updateVipInfo(0, "", noAdUser);
        AdConfig config = new AdConfig();
        // A one-element array so the anonymous callback can set a flag that the lambda below
        // reads.
        final boolean[] ready = new boolean[1];
        config.loadConfig(new Handler(Looper.getMainLooper()), new ActionCallback() {
            @Override
            public void onAdConfigReady(boolean success) {
                ready[0] = true;
            }
        });
        waitUntil(() -> ready[0]);
        return config;
    }

    /** Runs the main looper while background work (HTTP, executors) goes on, up to 10 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Posts made to the main looper, such as the config callback, run only when it is
            // idled here; background threads keep going during the sleep.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold at the deadline.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void oldInstallWithAdsOnChoosesTheConfiguredNetwork() throws Exception {
        AdConfig config = load(30, false);
        // With a 30-day-old install and a normal user, the detail banner's first entry is the one
        // from the settings document: type gdt, id g1.
        assertTrue(config.isBannerDetailShown());
        AdItem item = config.parseAdList(config.getBannerDetail()).get(0);
        assertEquals("gdt", item.getType());
        assertEquals("g1", item.getAdId());
    }

    @Test
    public void newInstallOrNoAdUserShowsNone() throws Exception {
        // One check per condition: a 2-day-old install, and a 30-day-old install for a no-ad user;
        // either one hides the detail banner.
        assertFalse(load(2, false).isBannerDetailShown());
        assertFalse(load(30, true).isBannerDetailShown());
    }

    @Test
    public void swlBannerShowsTheAdTheServerServes() throws Exception {
        AdConfig config = load(30, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        final LinearLayout container = new LinearLayout(activity);
        // The banner is expected inside this container, which root holds and which carries the
        // shelf ad layout id.
        container.setId(R.id.view_shelf_adview_layout);
        root.addView(container);
        new ShelfAdManager().loadAds(activity, root, config.getBannerBottom(), null);
        waitUntil(() -> container.getChildCount() > 0);
        assertTrue(container.getChildAt(0) instanceof AdBannerView);
        // The first /ads call asks for zone1, the id of the bottom banner's swl entry.
        assertEquals("adposid=zone1", adRequests.get(0));
        assertEquals("Test ad", AdManager.getInstance().getCacheAds("zone1").get(0).getAdtitle());
    }

    @Test
    public void shelfListAdsPauseWithTheScreenAndResumeWithIt() throws Exception {
        // Swaps AdConfig's static instance for a freshly loaded one so the adapter reads the test
        // settings; the finally block restores the app's own config.
        Field instance = AdConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object appConfig = instance.get(null);
        instance.set(null, load(30, false));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BookShelfListAdapter adapter = new BookShelfListAdapter(activity, new ArrayList<CollectBook>(), true, R.layout.item_book_shlef_list_noad, true, false);
            // The adapter's header ad helper is read by reflection; once its adList is non-null,
            // pause and resume must toggle its paused flag.
            Object headerAd = field(adapter, "adHeaderHelper");
            waitUntil(() -> field(headerAd, "adList") != null);
            adapter.pauseAds();
            assertTrue((Boolean) field(headerAd, "paused"));
            adapter.resumeAds();
            assertFalse((Boolean) field(headerAd, "paused"));
        } finally {
            instance.set(null, appConfig);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses;
            // reflective failures become AssertionError so the test fails with the cause.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
