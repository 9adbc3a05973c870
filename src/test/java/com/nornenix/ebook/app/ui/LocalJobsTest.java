/*
 * Runs the offline cache, local txt import and txt download jobs end to end from the shelf tab of
 * a fresh MainActivity. It works against BackendServer and, for the downloads, a local HttpServer.
 * Each test taps through screens, builds every started screen from its recorded intent, and waits
 * with JobSteps.waitFor. Results are read from LitePal tables, cache files and the reader's
 * ReadPageFactory, which is pulled out by reflection. Private helpers flatten the download list
 * into name and state strings, find rows by their text, and read chapter cache marks from the
 * contents screen.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.net.manager.StorageManager;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.ReadPageFactory;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.DownloadListFragment;
import com.nornenix.ebook.app.ui.fragment.FilePickerFragment;
import com.nornenix.ebook.app.ui.fragment.TxtCollectFragment;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.browse.ProgressBarWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Jobs J12-J14 (offline cache, local import, txt download), each from the bookshelf tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    private MainActivity main;
    private View shelf;

    @Before
    public void openShelf() {
        BackendServer.attach();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The shelf fragment's content view is kept; each test reads its lists from it.
        shelf = find(main.getSupportFragmentManager(), BookShelfFragment.class).getContentView();
    }

    @Test
    public void j12CachedBookIsListedAndReadsOffline() throws Exception {
        Book b = new Book();
        b.setId("1002"); b.setName("Moonblade Pavilion"); b.setAuthor(""); b.setFirstChapterId("1002001");
        // Saving alone is not enough; notifyShelfChanged makes the shelf reload, which the one-row
        // wait confirms.
        new BookDao().saveToShelf(main, b, "1002001", "Chapter 1 The Early Door", 1, false);
        ResourceUtils.notifyShelfChanged();
        View books = shelf.findViewById(R.id.shelf_rv);
        waitFor(() -> rows(books) == 1);
        // Before the download neither chapter is cached, so both marks read "-".
        assertEquals("--", cachedMarks(books));
        tapRow(bookMenu(books), 3); // Download
        // Caching all chapters ends with the second chapter's file, so its appearance is what is
        // waited for.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pop_book_cache_all_txt));
        File last = new File(FilePathUtils.getBookCachePath() + "/1002/1/1002002.txt");
        waitFor(last::exists);
        // Both chapters now read as cached.
        assertEquals("xx", cachedMarks(books));
        tap(main.findViewById(R.id.function_navigation_cache_manager));
        DownloadManagerActivity manager = next(main, DownloadManagerActivity.class);
        // The cache manager's list must include the downloaded book.
        assertTrue(texts(layout(manager.findViewById(R.id.simple_list_rv))).contains("Moonblade Pavilion"));
        AppConfig.getInstance().setApiHost("http://127.0.0.1:9"); // offline: nothing answers there
        try {
            tapRow(books, 0);
            ReadPageFactory pages = openReader();
            // The first page of chapter 1002001 must come from the cache while the API host points
            // nowhere; re-attaching the backend in finally is what undoes the host change.
            waitFor(() -> pages.getPageContent("1002001", 1).startsWith("The pavilion door"));
        } finally {
            BackendServer.attach();
        }
    }

    @Test
    public void j13PickedTxtFilesInAFolderJoinTheShelfAndOneReads() throws Exception {
        // Two folders under StorageManager's storage path give the picker a folder list; the txt
        // files go into Novels only.
        File root = new File(StorageManager.getInstance().getStoragePath());
        new File(root, "Books").mkdirs();
        new File(root, "Novels").mkdirs();
        write(new File(root, "Novels/Small.txt"), "Chapter 1 Start\nA short story picked from the phone's folders.\n");
        write(new File(root, "Novels/Tall.txt"), "Chapter 1 Up\nA second story.\n");
        // External storage is reported as mounted so that the import screen treats storage as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(shelf.findViewById(R.id.shelf_import_bt));
        ActivityController<ImportFileActivity> screen = Robolectric.buildActivity(ImportFileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ImportFileActivity importer = screen.get();
        ((ViewPager) importer.findViewById(R.id.scan_file_viewpager)).setCurrentItem(1, false);
        // files returns null until the tab's list has an adapter, so the wait copes with the
        // fragment not existing yet.
        waitFor(() -> files(importer) != null && texts(layout(files(importer))).contains("Books/|"));
        View files = files(importer);
        tapRow(files, row(files, "Novels/"));
        // Inside Novels only the two txt files are listed, Small before Tall.
        assertEquals("Small.txt|Tall.txt|", texts(layout(files)));
        tap(importer.findViewById(R.id.tv_back));
        // Back returns to the storage root, which again lists both folders.
        assertTrue(texts(layout(files)).contains("Books/|") && texts(files).contains("Novels/|"));
        tapRow(files, row(files, "Novels/"));
        // Rows 0 and 1 select both files before the import.
        tapRow(files, 0);
        tapRow(files, 1);
        tap(importer.findViewById(R.id.scan_file_import_bt));
        // Each imported file becomes a CollectBook named after it without ".txt".
        waitFor(() -> DataSupport.where("name = ? or name = ?", "Small", "Tall").count(CollectBook.class) == 2);
        screen.pause().stop().destroy(); // back to the shelf
        View books = shelf.findViewById(R.id.shelf_rv);
        waitFor(() -> texts(layout(books)).contains("Small"));
        tapRow(books, row(books, "Small"));
        ReadPageFactory pages = openReader();
        // A local book's text is read under chapter id "0".
        waitFor(() -> pages.getPageContent("0", 1).startsWith("A short story"));
    }

    @Test
    public void j14TxtLinkOnASiteDownloadsOntoTheShelfAndTheListShowsEachState() throws Exception {
        // The latch keeps the slow handler open until the test ends, so Long.txt stays
        // mid-download.
        CountDownLatch gate = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the links are built from site.getAddress later.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps the slow handler, blocked on the latch, from holding up other
        // requests.
        site.setExecutor(Executors.newCachedThreadPool());
        site.createContext("/", ex -> {
            byte[] body = "Chapter 1 Go\nText of the downloaded story.\n".getBytes("UTF-8");
            // Paths under /dl/ get 200 and any other path, such as /missing.txt, gets 404, both
            // with the same body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/dl/") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.createContext("/slow/", ex -> { // sends a little, then holds the rest back
            // Length 0 means a chunked reply of open length, so the client cannot finish until the
            // exchange closes.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("Chapter 1 Slow\n".getBytes("UTF-8"));
            ex.getResponseBody().flush();
            // An interrupt is ignored; the handler waits at most 20 seconds either way.
            try { gate.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            ex.close();
        });
        site.start();
        try {
            tap(shelf.findViewById(R.id.shelf_search_bt));
            BookSearchActivity search = next(main, BookSearchActivity.class);
            View content = search.findViewById(android.R.id.content);
            // The site tags load asynchronously, so the whole content view is searched until the
            // text appears.
            waitFor(() -> withText(layout(content), "Public Domain Shelf") != null);
            View tag = withText(content, "Public Domain Shelf");
            // The click listener may sit on the text view itself or on its parent.
            tap(tag.hasOnClickListeners() ? tag : (View) tag.getParent());
            WebSiteActivity web = next(search, WebSiteActivity.class);
            WebView page = ((ProgressBarWebView) web.findViewById(R.id.activity_website_webview)).getWebView();
            // Robolectric does not load pages, so onPageFinished is called by hand.
            shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl()); // the visit goes into the history
            tap(web.findViewById(R.id.website_webview_collect_view)); // and the site into the collects
            // Two TxtCollect rows share the page URL: the history visit and the collect.
            waitFor(() -> DataSupport.where("url = ?", page.getUrl()).count(TxtCollect.class) == 2);
            ((ViewPager) search.findViewById(R.id.fragment_txt_download_viewPager)).setCurrentItem(1, false);
            View saved = find(search.getSupportFragmentManager(), TxtCollectFragment.class).getContentView().findViewById(R.id.rv_list);
            waitFor(() -> rows(saved) == 4); // collects' title, the site, history's title, the visit
            // Position 3 is the history visit; deleting it leaves the collect in place.
            tap(((RecyclerView) layout(saved)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_txt_download_history_delete));
            assertEquals(1, DataSupport.where("url = ?", page.getUrl()).count(TxtCollect.class)); // the collect stays
            String host = "http://127.0.0.1:" + site.getAddress().getPort();
            // A txt link must be taken over (true) and answered with a confirm dialog instead of
            // loading in the page.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host + "/dl/Second%20Book.txt"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // The book's name comes from the link with "%20" decoded to a space and ".txt"
            // dropped.
            waitFor(() -> DataSupport.where("name = ?", "Second Book").count(CollectBook.class) == 1);
            tap(web.findViewById(R.id.txt_download_list_view));
            // Two more downloads are created from the list: one that gets 404 and one that stalls;
            // each create opens a new list screen, which is then used.
            DownloadTxtListActivity list = create(create(next(web, DownloadTxtListActivity.class), host + "/missing.txt"), host + "/slow/Long.txt");
            // One row per download in creation order: the first done, the 404 failed, the stalled
            // one downloading with its box ticked.
            waitFor(() -> states(list).equals("Second Book.txt Done|missing.txt Failed|Long.txt Downloading+|"));
            // Tapping the stalled row's box pauses it, and tapping it again resumes it.
            tap(box(list, 2));
            waitFor(() -> states(list).endsWith("|Long.txt Paused|"));
            tap(box(list, 2));
            waitFor(() -> states(list).endsWith("|Long.txt Downloading+|"));
            tap(box(list, 2)); // paused again, so nothing lands after the test
        } finally {
            // The slow handler is released before the server stops so that it does not sit out its
            // 20 seconds.
            gate.countDown();
            site.stop(0);
        }
    }

    /** Creates a download of url from the list's menu; returns the list the create screen opens. */
    private static DownloadTxtListActivity create(DownloadTxtListActivity list, String url) {
        // The create item is clicked through the shadow, since no toolbar menu is really shown.
        shadowOf(list).clickMenuItem(R.id.activity_toolbar_download_create_item);
        CreateTxtDownloadActivity create = next(list, CreateTxtDownloadActivity.class);
        ((EditText) create.findViewById(R.id.create_download_url_txt)).setText(url);
        tap(create.findViewById(R.id.create_download_file_bt));
        return next(create, DownloadTxtListActivity.class);
    }

    private static RecyclerView downloads(DownloadTxtListActivity list) {
        // Laid out on every call so that holders exist for every row.
        return (RecyclerView) layout(find(list.getSupportFragmentManager(), DownloadListFragment.class).getContentView());
    }

    private static View box(DownloadTxtListActivity list, int row) {
        // isSelected on this view is what states shows as "+".
        return downloads(list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_download_file_download);
    }

    /** Each download row's name and state text, with "+" where its box is ticked. */
    private static String states(DownloadTxtListActivity list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < downloads(list).getAdapter().getItemCount(); i++) {
            View row = downloads(list).findViewHolderForAdapterPosition(i).itemView;
            // Each row adds "name state" plus "+|" or "|", for example "Long.txt Paused|".
            b.append(((TextView) row.findViewById(R.id.item_download_file_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.item_download_file_state)).getText()).append(box(list, i).isSelected() ? "+|" : "|");
        }
        return b.toString();
    }

    /** Sets up the reader the shelf started and returns its pages. */
    private ReadPageFactory openReader() throws Exception {
        // visible() also makes the reader's window visible on top of the usual setup.
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // pageFactory is private in BookReadActivity, so reflection reads it.
        Field f = BookReadActivity.class.getDeclaredField("pageFactory");
        f.setAccessible(true);
        return (ReadPageFactory) f.get(reader);
    }

    /** The chapters of the shelf's first book, from its menu's contents: x marked as cached, - not. */
    private String cachedMarks(View books) throws Exception {
        // Contents is row 1 of the book menu.
        tapRow(bookMenu(books), 1); // Contents
        ListView list = (ListView) next(main, BookNovelDirActivity.class).findViewById(R.id.fragment_novel_listview);
        // The book has two chapters, so exactly two rows are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String marks = "";
        for (int i = 0; i < 2; i++) {
            View mark = list.getAdapter().getView(i, null, list).findViewById(R.id.item_novel_chapter_image);
            // measure(0, 0) measures with no size limit; a visible image that still measures zero
            // wide counts as not cached.
            mark.measure(0, 0);
            marks += mark.getVisibility() == View.VISIBLE && mark.getMeasuredWidth() > 0 ? "x" : "-";
        }
        return marks;
    }

    /** The phone-folder tab's file list once the tab has filled it. */
    private static View files(ImportFileActivity importer) {
        FilePickerFragment picker = find(importer.getSupportFragmentManager(), FilePickerFragment.class);
        // Null while the fragment, its view or its list's adapter is still missing.
        RecyclerView list = picker == null || picker.getView() == null ? null : (RecyclerView) picker.getView().findViewById(R.id.rv_list);
        return list == null || list.getAdapter() == null ? null : list;
    }

    /** The position of the first row whose texts hold text. */
    private static int row(View list, String text) {
        int row = 0;
        while (!texts(((RecyclerView) layout(list)).findViewHolderForAdapterPosition(row).itemView).contains(text)) row++;
        return row;
    }

    private static View withText(View v, String text) {
        // Matches the whole text exactly and searches depth first, returning the first match or
        // null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void write(File f, String text) throws Exception {
        // Writes UTF-8 bytes and replaces any content the file had.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
