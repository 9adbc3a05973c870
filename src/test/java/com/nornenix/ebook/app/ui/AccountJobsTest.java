package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.PayOrder;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.utils.FilePathUtils;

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
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Jobs J15-J20 (account, comments, pay, settings, footprint, news), each from the main screen's drawer or a book. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MainActivity main;

    @Before
    public void openMain() {
        BackendServer.attach();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @After
    public void logOut() {
        UserManager.getInstance().logout(main);
    }

    @Test
    public void j15RegisterThenLogInShowsTheUser() throws Exception {
        tap(main.findViewById(R.id.function_navigation_login));
        LoginActivity login = next(main, LoginActivity.class);
        tap(login.findViewById(R.id.login_register_bt));
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        type(register, R.id.register_account_et, "j15reader");
        type(register, R.id.register_password_et, "secret1");
        type(register, R.id.register_password_affirm_et, "secret1");
        type(register, R.id.register_email_et, "j15@x.example");
        tap(register.findViewById(R.id.register_register_bt));
        waitFor(register::isFinishing);
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        type(login, R.id.login_password_et, "secret1"); // the account name comes back from the register screen
        tap(login.findViewById(R.id.login_login_bt));
        waitFor(login::isFinishing);
        waitFor(() -> texts(main.findViewById(R.id.function_navigation_head_layout)).contains("j15reader"));
    }

    @Test
    public void j16PostedCommentIsListed() throws Exception {
        BookDetailActivity detail = detail("1003");
        tap(detail.findViewById(R.id.book_detail_comment_more_layout));
        CommentActivity comments = next(detail, CommentActivity.class);
        type(comments, R.id.search_input_et, "A fine ferry tale");
        tap(comments.findViewById(R.id.submit_comment));
        View list = comments.findViewById(R.id.rv_list);
        waitFor(() -> texts(layout(list)).contains("A fine ferry tale|"));
    }

    @Test
    public void j17PayReportsBillingUnavailableAndNothingIsPaid() throws Exception {
        tap(main.findViewById(R.id.main_left_dashang_bt));
        PayActivity pay = next(main, PayActivity.class);
        waitFor(() -> pay.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        logIn("j17payer");
        tap(pay.findViewById(R.id.pay_bt));
        String unavailable = pay.getString(R.string.google_pay_service_unavailable);
        waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains(unavailable));
        assertEquals(0, DataSupport.findAll(PayOrder.class).size());
        assertFalse(UserManager.getInstance().isNoAd());
    }

    @Test
    public void j18ClearBookCacheEmptiesIt() throws Exception {
        Book b = new Book();
        b.setId("1001"); b.setName("The Ember Road"); b.setAuthor(""); b.setFirstChapterId("1001001");
        new BookDao().saveToShelf(main, b, "1001001", "Chapter 1 The Cold Forge", 1, false);
        File cached = new File(FilePathUtils.getBookCachePath() + "/1001/1/1001001.txt");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        tap(main.findViewById(R.id.function_navigation_set));
        SetActivity set = next(main, SetActivity.class);
        TextView size = (TextView) set.findViewById(R.id.set_disk_cache_size_txt);
        waitFor(() -> size.getText().length() > 0 && !"0B".equals(size.getText().toString()));
        tap(set.findViewById(R.id.clear_disk_cache_layout));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "0B".equals(size.getText().toString()));
        assertFalse(cached.exists());
    }

    @Test
    public void j19ViewedBooksAreListedInHistory() throws Exception {
        detail("1001");
        detail("1004");
        tap(main.findViewById(R.id.function_navigation_myfootprint));
        MyFootprintActivity history = next(main, MyFootprintActivity.class);
        history.onWindowFocusChanged(true);
        View list = history.findViewById(R.id.my_footprint_rv_list);
        waitFor(() -> rows(list) == 2);
        String shown = texts(layout(list));
        assertTrue(shown, shown.contains("The Ember Road|") && shown.contains("Neon Tenant|"));
    }

    @Test
    public void j20ReadingTheNewsClearsTheMarks() throws Exception {
        logIn("j20reader"); // the login answer reports the unread message
        waitFor(() -> marks(main) == 3);
        tap(main.findViewById(R.id.function_navigation_news));
        ActivityController<MyNewsActivity> news = Robolectric.buildActivity(MyNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = (RecyclerView) news.get().findViewById(R.id.simple_list_rv);
        waitFor(() -> rows(list) > 0);
        assertTrue(texts(layout(list)).contains("Welcome|"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_my_news_layout).performClick();
        MyNewsDetailActivity message = next(news.get(), MyNewsDetailActivity.class);
        waitFor(() -> message.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        news.pause().resume();
        waitFor(() -> marks(main) == 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, marks(again));
    }

    /** How many of the main screen's news marks show: toolbar dot, drawer head, drawer news item. */
    private static int marks(Activity a) {
        int shown = 0;
        for (int id : new int[]{R.id.main_toolbar_news_tag_image, R.id.function_navigation_tag_image, R.id.function_navigation_news_tag_image}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    /** A book's detail page, loaded (it also records the visit in the history). */
    private BookDetailActivity detail(String id) throws Exception {
        BookDetailActivity.start(main, id);
        BookDetailActivity d = next(main, BookDetailActivity.class);
        waitFor(() -> d.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return d;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String shown(Dialog d) {
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
