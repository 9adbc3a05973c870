/*
 * Drives the account, comment, pay, settings, history and news screens end to end under
 * Robolectric against BackendServer. Each test starts from a freshly set-up MainActivity and taps
 * a control. It then builds the started screen from its recorded intent with JobSteps.next,
 * because Robolectric only records activity starts. Asynchronous results are awaited with
 * JobSteps.waitFor. The shared UserManager session is logged out after every test. The helpers
 * openComments, marks and shown turn screens into intents, counts and text that the assertions can
 * check.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.PayOrder;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.net.HttpClientManager;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.CyanLoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/** Jobs J15-J20 (account, comments, pay, settings, footprint, news), each from the main screen's drawer or a book. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The main screen of the current test; every other screen is opened from it.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        // The backend is attached before MainActivity is built, so any request made during setup
        // already reaches it.
        BackendServer.attach();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of main-looper time lets work posted during setup run before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @After
    public void logOut() {
        // UserManager is a singleton, so without this a login in one test would carry into the
        // next one.
        UserManager.getInstance().logout(main);
    }

    @Test
    public void j15RegisterThenLogInShowsTheUser() throws Exception {
        tap(main.findViewById(R.id.function_navigation_login));
        LoginActivity login = next(main, LoginActivity.class);
        tap(login.findViewById(R.id.login_register_bt));
        // The register screen is started for a result; its intent is kept so the result can be
        // handed back to the login screen by hand.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        type(register, R.id.register_account_et, "j15reader");
        type(register, R.id.register_password_et, "secret1");
        type(register, R.id.register_password_affirm_et, "secret1");
        type(register, R.id.register_email_et, "j15@x.example");
        tap(register.findViewById(R.id.register_register_bt));
        // Registration counts as done only once the screen finishes; its result code and intent
        // are then delivered to login manually, since Robolectric does not route results between
        // separately built activities.
        waitFor(register::isFinishing);
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        type(login, R.id.login_password_et, "secret1"); // the account name comes back from the register screen
        tap(login.findViewById(R.id.login_login_bt));
        waitFor(login::isFinishing);
        // The drawer head, flattened by texts, must in time show the new account name.
        waitFor(() -> texts(main.findViewById(R.id.function_navigation_head_layout)).contains("j15reader"));
    }

    @Test
    public void j16CommentsFollowTheSettingAndPostOnlyForASignedInUser() throws Exception {
        // Waits until AdConfig's asynchronous load reports comment type 3, under which every entry
        // point must open CommentActivity.
        waitFor(() -> AdConfig.getInstance().getCommentType() == 3); // the stand-in's default settings: Changyan
        Intent[] opened = openComments(CommentActivity.class);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened[0]).setup().get();
        View list = comments.findViewById(R.id.rv_list);
        // Posting while signed out must bring up a showing CyanLoginDialog instead of posting;
        // clicking its sign-in button must not sign anyone in.
        send(comments, "Posted without an account");
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn instanceof CyanLoginDialog && signIn.isShowing());
        signIn.findViewById(R.id.cy_login_qq).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        // logIn registers and signs in through UserManager directly, without the account screens.
        logIn("j16reader");
        send(comments, "First of mine");
        // texts ends every TextView with "|", so matching "First of mine|" checks that one whole
        // text view holds exactly that comment.
        waitFor(() -> texts(layout(list)).contains("First of mine|"));
        send(comments, "Second of mine");
        waitFor(() -> texts(layout(list)).contains("Second of mine|"));
        String shown = texts(layout(list));
        // The list must start with the user's name, show the newer comment above the older one,
        // and contain nothing of the signed-out attempt, whose text holds "account".
        assertTrue(shown, shown.startsWith("j16reader|") && shown.indexOf("Second of mine|") < shown.indexOf("First of mine|") && !shown.contains("account"));

        // The backend's settings map is shared and live: changing "selected" and reloading
        // AdConfig moves every entry point to the web comment screen (type 2), and the finally
        // block puts it back for later tests.
        Map<String, Object> setting = BackendServer.commentSettings();
        setting.put("selected", "disqus");
        try {
            // loadConfig(null, null) fetches the settings again; its result arrives
            // asynchronously, hence the wait.
            AdConfig.getInstance().loadConfig(null, null);
            waitFor(() -> AdConfig.getInstance().getCommentType() == 2);
            Intent[] web = openComments(CommentWebActivity.class);
            // The web screen gets its page through the "url" extra, which must carry book 1003's
            // id.
            assertEquals("http://www.comments.example/disqus.html?bookid=1003", web[0].getStringExtra("url"));
            assertEquals(web[0].getStringExtra("url"), web[3].getStringExtra("url")); // from the shelf
        } finally {
            setting.put("selected", "changyan");
        }
    }

    @Test
    public void j17PayReportsBillingUnavailableAndNothingIsPaid() throws Exception {
        // The drawer's reward button opens PayActivity, whose loading layout must be gone before
        // the pay button is used.
        tap(main.findViewById(R.id.main_left_dashang_bt));
        PayActivity pay = next(main, PayActivity.class);
        waitFor(() -> pay.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        logIn("j17payer");
        // Paying must end in a dialog that shows the service-unavailable string, with no PayOrder
        // stored and the user still not ad-free.
        tap(pay.findViewById(R.id.pay_bt));
        String unavailable = pay.getString(R.string.google_pay_service_unavailable);
        waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains(unavailable));
        assertEquals(0, DataSupport.findAll(PayOrder.class).size());
        assertFalse(UserManager.getInstance().isNoAd());
    }

    @Test
    public void j18ClearCachesEmptyThem() throws Exception {
        detail(main, "1001"); // keeps the book's answer (clear = "true") and today's hit mark
        // The hit mark is a CacheBean keyed by "BOOKDETAIL_ADD_HIT_KEY#" plus the book id; its
        // arrival shows the detail's requests are done.
        waitFor(() -> DataSupport.where("url = ?", "BOOKDETAIL_ADD_HIT_KEY#1001").count(CacheBean.class) == 1);
        assertEquals(1, DataSupport.where("url = ? and clear = ?", ApiUrls.getBookInfoUrl("1001"), "true").count(CacheBean.class));
        // HttpClientManager's private client field is swapped by reflection so that the app's
        // requests go through an unreachable proxy; finally restores the live client so that later
        // steps and tests have the backend again.
        Field client = HttpClientManager.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient live = HttpClientManager.getInstance().getClient();
        // offline: the same URLs, sent through a proxy where nothing answers
        client.set(HttpClientManager.getInstance(), live.newBuilder().proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))).build());
        try {
            // With no backend reachable, the second visit must still finish loading; detail fails
            // the test if the loading container never goes.
            detail(main, "1001");
        } finally {
            client.set(HttpClientManager.getInstance(), live);
        }
        Book b = new Book();
        b.setId("1001"); b.setName("The Ember Road"); b.setAuthor(""); b.setFirstChapterId("1001001");
        // The shelf entry and a 2048-byte chapter file under the book cache path give the disk
        // cache a non-zero size to clear.
        new BookDao().saveToShelf(main, b, "1001001", "Chapter 1 The Cold Forge", 1, false);
        File cached = new File(FilePathUtils.getBookCachePath() + "/1001/1/1001001.txt");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        tap(main.findViewById(R.id.function_navigation_set));
        SetActivity set = next(main, SetActivity.class);
        TextView size = (TextView) set.findViewById(R.id.set_disk_cache_size_txt);
        // The size text fills in asynchronously; it must be non-empty and not "0B" before the
        // clear, or the later "0B" check would prove nothing.
        waitFor(() -> size.getText().length() > 0 && !"0B".equals(size.getText().toString()));
        tap(set.findViewById(R.id.clear_disk_cache_layout));
        // Each clear asks for confirmation first; clicking the dialog's OK button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "0B".equals(size.getText().toString()));
        assertFalse(cached.exists());
        tap(set.findViewById(R.id.clear_other_cache_layout));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Clearing the other caches removes the rows marked clear = "true", and exactly one other
        // row must survive it.
        waitFor(() -> DataSupport.where("clear = ?", "true").count(CacheBean.class) == 0);
        assertEquals(1, DataSupport.findAll(CacheBean.class).size());
    }

    @Test
    public void j19ViewedBooksAreListedInHistory() throws Exception {
        detail(main, "1001");
        detail(main, "1004");
        tap(main.findViewById(R.id.function_navigation_myfootprint));
        MyFootprintActivity history = next(main, MyFootprintActivity.class);
        // The history list is expected to fill once the screen has window focus, which is
        // delivered here by hand.
        history.onWindowFocusChanged(true);
        View list = history.findViewById(R.id.my_footprint_rv_list);
        waitFor(() -> rows(list) == 2);
        String shown = texts(layout(list));
        // Both titles come from the two detail visits above; each visit records itself in the
        // history.
        assertTrue(shown, shown.contains("The Ember Road|") && shown.contains("Neon Tenant|"));
    }

    @Test
    public void j20ReadingTheNewsClearsTheMarks() throws Exception {
        logIn("j20reader"); // the login answer reports the unread message
        // After login all three news marks (toolbar, drawer head, drawer item) must show.
        waitFor(() -> marks(main) == 3);
        tap(main.findViewById(R.id.function_navigation_news));
        // The news screen is kept as a controller so that it can be paused and resumed later to
        // refresh.
        ActivityController<MyNewsActivity> news = Robolectric.buildActivity(MyNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) news.get().findViewById(R.id.simple_list_rv);
        waitFor(() -> rows(list) > 0);
        assertTrue(texts(layout(list)).contains("Welcome|"));
        // The row is clicked directly and not through tap, so the guard time is idled here first.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_my_news_layout).performClick();
        MyNewsDetailActivity message = next(news.get(), MyNewsDetailActivity.class);
        // Once the message detail has loaded, pausing and resuming the news screen must end with
        // every mark on the main screen hidden.
        waitFor(() -> message.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        news.pause().resume();
        waitFor(() -> marks(main) == 0);
        // A freshly built MainActivity must also start with no marks, so the read state outlives
        // the screens that were open.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, marks(again));
    }

    /** How many of the main screen's news marks show: toolbar dot, drawer head, drawer news item. */
    private static int marks(Activity a) {
        int shown = 0;
        // Only VISIBLE counts; INVISIBLE and GONE both count as hidden. With every mark showing
        // the result is 3.
        for (int id : new int[]{R.id.main_toolbar_news_tag_image, R.id.function_navigation_tag_image, R.id.function_navigation_news_tag_image}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    /** Comments of book 1003 from its detail, the reader, a book list and the shelf's book menu; each must start screen. */
    private Intent[] openComments(Class<? extends Activity> screen) throws Exception {
        // Book 1003 is saved to the shelf first so that the shelf's book menu has a row to open.
        Book b = new Book();
        b.setId("1003"); b.setName("River of Iron Fists"); b.setAuthor(""); b.setFirstChapterId("1003001");
        new BookDao().saveToShelf(main, b, "1003001", "", 1, false);
        ResourceUtils.notifyShelfChanged();
        View books = find(main.getSupportFragmentManager(), BookShelfFragment.class).getContentView().findViewById(R.id.shelf_rv);
        waitFor(() -> rows(books) == 1);
        BookDetailActivity detail = detail(main, "1003");
        tap(detail.findViewById(R.id.activity_book_detail_read_bt));
        BookReadActivity reader = next(detail, BookReadActivity.class);
        // Book list "2" is the third entry point; its comment button sits on that list's screen.
        BookListDetailActivity.start(main, "2");
        BookListDetailActivity bookList = next(main, BookListDetailActivity.class);
        View[] buttons = {detail.findViewById(R.id.book_detail_comment_more_layout), reader.findViewById(R.id.read_menu_comment_bt), bookList.findViewById(R.id.act_booklist_comment_bt)};
        Intent[] opened = new Intent[buttons.length + 1];
        // Each started intent is read from main's shadow, even for buttons on other screens, and
        // must name the expected comment screen class.
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screen.getName(), opened[i].getComponent().getClassName());
        }
        // The shelf's book menu must list "Comments", which is row 2 of that menu.
        View menu = bookMenu(books);
        assertTrue(texts(layout(menu)).contains("Comments|"));
        tapRow(menu, 2);
        opened[3] = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened[3].getComponent().getClassName());
        // Holds four intents: 0 to 2 from the detail, reader and book list buttons, 3 from the
        // shelf menu.
        return opened;
    }

    /**
     * Types the text and taps submit without waiting; callers wait for the list or dialog
     * themselves.
     */
    private static void send(CommentActivity comments, String text) {
        type(comments, R.id.search_input_et, text);
        tap(comments.findViewById(R.id.submit_comment));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A missing or hidden dialog gives "", so a waitFor on it keeps polling instead of throwing.
     */
    private static String shown(Dialog d) {
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
