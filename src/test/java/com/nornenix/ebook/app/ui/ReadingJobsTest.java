/*
 * Robolectric end-to-end tests that walk the app's screens against BackendServer: searching and
 * adding a book, store detail and rating, opening and paging a shelved book, reader menu settings,
 * changing the chapter source, and picking a font. Each test starts from a MainActivity built
 * after BackendServer.attach() and one idle second on the main looper, and steps such as tap,
 * tapRow, waitFor and next come from the statically imported JobSteps. Private helpers open
 * readers with stale EventBus subscribers removed, drive the reader with synthetic touches, and
 * read its state through private fields and a recording Canvas.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.FontAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.BookReadMenuView;
import com.nornenix.ebook.app.ui.book.ReadPageConfig;
import com.nornenix.ebook.app.ui.book.ReadPageFactory;
import com.nornenix.ebook.app.ui.book.ThemeManager;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.ui.fragment.BookMarkFragment;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.BookStoreFragment;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.widget.StarBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Jobs J7-J11 (search, book detail, reading, change source, fonts), each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    private MainActivity main;

    @Before
    public void openMain() {
        BackendServer.attach();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup run for a second before any test step.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void j7SearchFindsABookAndOpensItsDetail() throws Exception {
        ((ViewPager) main.findViewById(R.id.fragment_main_viewPager)).setCurrentItem(1, false);
        waitFor(() -> main.findViewById(R.id.fragment_city_tab_to_search_bt) != null);
        tap(main.findViewById(R.id.fragment_city_tab_to_search_bt));
        BookSearchActivity search = next(main, BookSearchActivity.class);
        waitFor(() -> search.findViewById(R.id.search_interior_input_et) != null);
        ((EditText) search.findViewById(R.id.search_interior_input_et)).setText("ember");
        tap(search.findViewById(R.id.search_interior_search_bt));
        View results = search.findViewById(R.id.search_interior_result_rv);
        // Results count as ready only once the list is visible and has rows.
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) > 0);
        assertTrue(texts(layout(results)).contains("The Ember Road"));
        // Tapping row 0's edit image adds the book; the row's tv_choose label then shows and must
        // read Added.
        tap(((RecyclerView) results).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_book_shelf_edit_image));
        waitFor(() -> ((RecyclerView) layout(results)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_choose).isShown());
        assertEquals("Added", ((TextView) ((RecyclerView) results).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_choose)).getText().toString());
        tapRow(results, 0);
        // The detail screen is checked from the started intent rather than launched: its class and
        // the serialised book id 1001.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((Book) detail.getSerializableExtra("book")).getId());
    }

    @Test
    public void j8StoreBookDetailAddsItToTheShelf() throws Exception {
        ((ViewPager) main.findViewById(R.id.fragment_main_viewPager)).setCurrentItem(1, false);
        waitFor(() -> find(main.getSupportFragmentManager(), BookStoreFragment.class) != null && find(main.getSupportFragmentManager(), BookStoreFragment.class).isDataReady());
        View store = find(main.getSupportFragmentManager(), BookStoreFragment.class).getView().findViewById(R.id.rv_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) store).getAdapter();
        int row = 0;
        while (((Book) adapter.getData().get(row)).getItemType() != 3) row++;
        // Adapter positions count header views, so the data index is shifted by the header count;
        // e.g. data row 2 with one header is position 3.
        tapRow(store, row + adapter.getHeaderLayoutCount());
        BookDetailActivity detail = next(main, BookDetailActivity.class);
        Book book = (Book) detail.getIntent().getSerializableExtra("book");
        waitFor(() -> detail.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals(book.getName(), ((TextView) detail.findViewById(R.id.activity_book_detail_name_txt)).getText().toString());
        tap(detail.findViewById(R.id.activity_book_detail_add_shelf_bt));
        // The wait asks for exactly one CollectBook row for the book id, so a double add would
        // also fail it.
        waitFor(() -> DataSupport.where("collectId = ?", book.getId()).count(CollectBook.class) == 1);
    }

    @Test
    public void j8RatingLandsOnTheRatedBookOnly() throws Exception {
        logIn("rater");
        // 1005 is opened first so the later check can show that the rating did not land on another
        // book.
        detail(main, "1005");
        BookDetailActivity rated = detail(main, "1002");
        tap(rated.findViewById(R.id.activity_book_detail_starbar_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.dialog_star_ok)); // 0 stars: nothing is sent, the dialog stays
        assertTrue(dialog.isShowing());
        ((StarBar) dialog.findViewById(R.id.dialog_star_view)).setStarMark(3.5f);
        tap(dialog.findViewById(R.id.dialog_star_ok));
        waitFor(() -> !dialog.isShowing());
        assertEquals(9.07f, score(detail(main, "1002")), 0.01f); // (9.1 * 65 votes + 7) / 66
        // Reopened, 1005 still shows 8.5.
        assertEquals(8.5f, score(detail(main, "1005")), 0.001f);
    }

    private static float score(BookDetailActivity d) {
        // The label reads like "9.07 points"; the suffix is removed before parsing.
        return Float.parseFloat(((TextView) d.findViewById(R.id.activity_book_detail_starbar_txt)).getText().toString().replace(" points", ""));
    }

    @Test
    public void j9ShelfBookOpensInTheReaderAndAPageTurnMovesOn() throws Exception {
        // Puts book 1004 on the shelf at its first chapter; notifyShelfChanged makes the shelf
        // list reload.
        new BookDao().saveToShelf(main, book("1004", "Neon Tenant"), "1004001", "Chapter 1 Cheap Rent", 1, false);
        ResourceUtils.notifyShelfChanged();
        BookShelfFragment shelf = find(main.getSupportFragmentManager(), BookShelfFragment.class);
        View books = shelf.getContentView().findViewById(R.id.shelf_rv);
        waitFor(() -> rows(books) == 1);
        tapRow(books, 0);
        // The reader is built from the intent the shelf started, and reader() waits until its page
        // is shown.
        BookReadActivity reader = reader(shadowOf(main).getNextStartedActivity());
        assertEquals("1004001", field(reader, "chapterId"));
        ReadPageFactory pages = (ReadPageFactory) field(reader, "pageFactory");
        // Page 1 of chapter 1004001 holds the chapter's opening text.
        assertTrue(pages.getPageContent("1004001", 1).startsWith("The flat cost"));
        long at = progress(reader);
        // A tap at 98% of the width, on the right edge, must turn forward, so progress has to
        // grow.
        touch(reader, 0.98f);
        waitFor(() -> progress(reader) > at);
    }

    @Test
    public void j9MenuSpacingAndBackgroundReachThePage() throws Exception {
        Intent open = new Intent().putExtra("book", book("1004", "Neon Tenant"));
        BookReadActivity reader = reader(open);
        // Baseline of the last line at the starting spacing; each spacing press must move it.
        float first = lastLine(reader);
        menu(reader, R.id.book_read_menu_interval_bt);
        waitFor(() -> lastLine(reader) != first);
        float second = lastLine(reader);
        // Tapped again without reopening the menu; the new spacing must differ from both earlier
        // ones.
        tap(reader.findViewById(R.id.book_read_menu_interval_bt));
        waitFor(() -> lastLine(reader) != first && lastLine(reader) != second);
        tap(reader.findViewById(R.id.read_menu_bg_1d1d1d));
        assertLook(reader, 0xFF1D1D1D, 0xFFA1A1A1);
        tap(reader.findViewById(R.id.read_menu_bg_00793f));
        assertLook(reader, 0xFF00793F, 0xFF111111);
        // A new reader from the same intent shows the green look, so the choice outlives the
        // activity.
        BookReadActivity again = reader(open);
        assertLook(again, 0xFF00793F, 0xFF111111);
        menu(again, R.id.read_menu_day_night_switch_bt);
        // The night switch replaces the chosen look with background 0xFF333333 and text
        // 0xFF7A7A7A.
        assertLook(again, 0xFF333333, 0xFF7A7A7A);
    }

    @Test
    public void j9NightModeReachesTheBookmarkList() throws Exception {
        BookReadActivity reader = reader(new Intent().putExtra("book", book("1004", "Neon Tenant")));
        UserSettings.getInstance().addBookmark(reader, "1004", "1004001", "Chapter 1 Cheap Rent", "The flat cost", 0);
        menu(reader, R.id.read_menu_day_night_switch_bt);
        tap(reader.findViewById(R.id.book_read_menu_novel_list_bt));
        // Idles a second so the drawer and its bookmark fragment get attached.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        BookMarkFragment bookmarks = find(reader.getSupportFragmentManager(), BookMarkFragment.class);
        View drawer = reader.findViewById(R.id.drawer_layout);
        RecyclerView marks = (RecyclerView) bookmarks.getView().findViewById(R.id.rv_list);
        waitFor(() -> {
            drawer.computeScroll(); // a frame of the drawer's opening slide
            return marks.getAdapter() != null && rows(marks) == 1;
        });
        View row = ((RecyclerView) layout(marks)).findViewHolderForAdapterPosition(0).itemView;
        // In night mode the bookmark title has colour 0xFFA1A1A1.
        assertEquals(0xFFA1A1A1, ((TextView) row.findViewById(R.id.item_bookmark_list_title_txt)).getCurrentTextColor());
    }

    /** Where the shown page draws its last line. */
    private static float lastLine(BookReadActivity r) {
        float[] last = {0};
        // A Canvas with no bitmap whose drawText override records the y of each line; after the
        // draw the last recorded baseline remains, and other drawing calls go to the base Canvas.
        r.findViewById(R.id.item_read_content_view).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                last[0] = y;
            }
        });
        return last[0];
    }

    private static void assertLook(BookReadActivity r, int background, int text) {
        // The reader frame's background must be a plain ColorDrawable here, or the cast fails.
        assertEquals(background, ((ColorDrawable) r.findViewById(R.id.read_book_layout).getBackground()).getColor());
        assertEquals(text, ReadPageConfig.getInstance().getContentPaint().getColor());
    }

    @Test
    public void j10MirrorSourceRewritesTheChapter() throws Exception {
        BookReadActivity reader = reader(new Intent().putExtra("book", book("1002", "Moonblade Pavilion")));
        // The cached text of chapter 1002001; the delete must succeed, so the file existed, and
        // afterwards only the source change can bring it back.
        File chapter = new File(FilePathUtils.getBookCachePath() + "/1002/1/1002001.txt");
        assertTrue(chapter.delete());
        menu(reader, R.id.read_menu_chang_source);
        ChangeSourceActivity sources = next(reader, ChangeSourceActivity.class);
        View list = sources.findViewById(R.id.rv_list);
        waitFor(() -> rows(list) >= 2);
        assertTrue(texts(layout(list)).contains("Mirror site"));
        // Row 1 is the mirror source; the test waits for the activity to finish and then expects
        // the chapter file again.
        tapRow(list, 1);
        waitFor(sources::isFinishing);
        assertTrue(chapter.exists());
    }

    @Test
    public void j11PickedFontReachesTheReader() throws Exception {
        // A stale font path and URL are stored first, so the list must start with no row in use
        // (-1).
        ThemeManager.getInstance().setFontPath("/gone/old.ttf");
        SpUtils.getInstance().putString("refresh_read_font_url", "http://old.example/old.ttf");
        BookReadActivity reader = reader(new Intent().putExtra("book", book("1001", "The Ember Road")));
        menu(reader, R.id.book_read_menu_font_bt);
        ActivityController<ReadFontActivity> fonts = Robolectric.buildActivity(ReadFontActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        // Window focus is given by hand before the list is awaited.
        fonts.get().onWindowFocusChanged(true);
        View list = fonts.get().findViewById(R.id.rv_list);
        waitFor(() -> rows(list) == 3);
        assertTrue(texts(layout(list)).contains("Default"));
        assertEquals(-1, fontInUse(list));
        // Row 0 is Default; clicking it marks it in use.
        click(list, 0);
        assertEquals(0, fontInUse(list));
        click(list, 2);
        // After rows 0 and 2 are clicked the stored font URL is default_font_url.
        assertEquals("default_font_url", SpUtils.getInstance().getString("refresh_read_font_url", ""));
        ReadFont font = ((FontAdapter) ((RecyclerView) list).getAdapter()).getItem(1);
        // Row 1's download label is found by its tag downloadTxt1 and clicked; the wait then
        // watches the ReadFont row with fid 1 until it is finished.
        list.findViewWithTag("downloadTxt1").performClick();
        waitFor(() -> DataSupport.where("fid = ?", "1").findFirst(ReadFont.class).isFinish());
        assertEquals("Use", ((TextView) layout(list).findViewWithTag("downloadTxt1")).getText().toString());
        click(list, 1);
        assertEquals(1, fontInUse(list));
        // Destroys the font screen, then waits for the user setting to hold the downloaded font's
        // local path before the page typeface is checked.
        fonts.pause().stop().destroy();
        waitFor(() -> UserSettings.getInstance().getFontPath().equals(font.getLocalPath()));
        Typeface page = ReadPageConfig.getInstance().getContentPaint().getTypeface();
        assertEquals("DejaVuSansMono.ttf", shadowOf(page).getFontDescription().getFamilyName());
    }

    /** The row whose font-in-use mark shows, -1 for none; a second one fails. */
    private static int fontInUse(View list) {
        int found = -1;
        for (int i = 0; i < rows(list); i++) {
            View mark = ((RecyclerView) layout(list)).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_font_use_image);
            // A mark counts only when shown and laid out with a width above 0.
            if (mark.isShown() && mark.getWidth() > 0) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static Book book(String id, String name) {
        Book b = new Book();
        // The first chapter id is the book id plus 001: 1004 gives 1004001.
        b.setId(id); b.setName(name); b.setAuthor(""); b.setFirstChapterId(id + "001");
        return b;
    }

    /**
     * The reader, once its page is shown and no chapter is loading (it turns no page while one is).
     * Readers that earlier tests left open stop taking events first, as closed readers do: each
     * would step the line spacing again.
     */
    private static BookReadActivity reader(Intent i) throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // Reads EventBus's private subscriber map; the keys are copied first because unregister
        // changes that map during the loop.
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (s instanceof BookReadActivity) EventBus.getDefault().unregister(s);
        }
        // setup() and visible() attach the reader to a window so it lays out and draws.
        BookReadActivity r = Robolectric.buildActivity(BookReadActivity.class, i).setup().visible().get();
        ReadPageFactory pages = (ReadPageFactory) field(r, "pageFactory");
        // needsReload and isPageLoading must both be false and the loading layout gone.
        waitFor(() -> !pages.needsReload() && !pages.isPageLoading() && r.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return r;
    }

    /** Opens the reader menu with a tap in the middle and presses one of its buttons. */
    private static void menu(BookReadActivity r, int button) throws Exception {
        // A tap at mid-width opens the menu rather than turning a page.
        touch(r, 0.5f);
        waitFor(() -> ((BookReadMenuView) r.findViewById(R.id.read_book_menu_view)).isShowing());
        tap(r.findViewById(button));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** A tap at the given fraction of the page width, half way down. */
    private static void touch(BookReadActivity r, float x) {
        View page = r.findViewById(R.id.book_read_listview);
        View frame = r.findViewById(R.id.read_book_layout);
        long t = SystemClock.uptimeMillis();
        // Coordinates come from the read_book_layout frame's size, but the events go to the page
        // list; down and up at the same point 50 ms apart make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame.getWidth() * x, frame.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, frame.getWidth() * x, frame.getHeight() / 2f, 0));
    }

    /** Chapter id and page number as one number that grows as the reader moves on. */
    private static long progress(BookReadActivity r) throws Exception {
        // Example: chapter 1004001 page 3 gives 1004001003, and the next chapter's page 0 gives
        // 1004002000, which is larger; the order holds while chapters have fewer than 1000 pages.
        return Long.parseLong((String) field(r, "chapterId")) * 1000 + (int) field(r, "readPageIndex");
    }

    private static Object field(BookReadActivity r, String name) throws Exception {
        // Only fields declared on BookReadActivity itself are found.
        Field f = BookReadActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(r);
    }
}
