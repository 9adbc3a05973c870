/*
 * Runs the store-side flows from the main screen's store tab. openStoreTab attaches the backend,
 * builds MainActivity, switches to the store tab and waits for BookStoreFragment to report its
 * data as ready; logOut ends the user session after every test, so each test starts logged out.
 * Tests move through the category, rank, book-list and "My lists" screens. Some started activities
 * are built by hand from the intent their parent launched, and their results are handed back with
 * receiveResult. sync forces a "My lists" sync, page finds a list fragment by its type argument,
 * and fragment waits until a fragment exists and has a view.
 */
package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.ui.activity.*;
import com.nornenix.ebook.app.ui.fragment.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Jobs J4-J6 from the main screen's store tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private MainActivity main;
    private BookStoreFragment store;

    @Before
    public void openStoreTab() throws Exception {
        BackendServer.attach();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets setup work finish before the tab switch, so that the store page exists when it is
        // selected.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((ViewPager) main.findViewById(R.id.fragment_main_viewPager)).setCurrentItem(1, false);
        store = fragment(BookStoreFragment.class);
        waitFor(store::isDataReady);
    }

    @After
    public void logOut() {
        // Runs even when a test fails, so no test inherits a logged-in user from the one before
        // it.
        UserManager.getInstance().logout(main);
    }

    @Test
    public void storeHomeShowsTheSections() throws Exception {
        String shown = texts(layout(store.getView().findViewById(R.id.rv_list)));
        for (String s : new String[]{"Blockbuster recommended", "Hot new books", "Popular serials", "Finished good books", "Fantasy", "The Ember Road"}) {
            // The failure message includes the whole shown text, so a missing section can be seen
            // next to what was actually rendered.
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void categoryOpensItsBooksAndRankListPages() throws Exception {
        tap(main.findViewById(R.id.fragment_city_tab_to_category_bt));
        CategoryActivity cat = next(main, CategoryActivity.class);
        // Window focus is given by hand before the category list is read.
        cat.onWindowFocusChanged(true);
        waitFor(() -> rows(cat.findViewById(R.id.category_recyclerview)) > 0);
        click(cat.findViewById(R.id.category_recyclerview), 0);
        BookListCategoryActivity books = next(cat, BookListCategoryActivity.class);
        waitFor(() -> rows(books.findViewById(R.id.rv_list)) > 0);
        assertTrue(texts(layout(books.findViewById(R.id.rv_list))).contains("Moonblade Pavilion"));

        tap(store.getView().findViewById(R.id.item_book_city_tab_hot_txt));
        BookRankListActivity rank = next(main, BookRankListActivity.class);
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) rank.findViewById(R.id.rv_list)).getAdapter();
        // The rank list must first hold five entries, and a sixth only after the list is laid out
        // again on the next line.
        waitFor(() -> adapter.getData().size() == 5);
        layout(rank.findViewById(R.id.rv_list));
        waitFor(() -> adapter.getData().size() == 6);

        ((ViewPager) main.findViewById(R.id.fragment_city_viewPager)).setCurrentItem(1, false);
        // Page 1 of the inner store pager is expected to hold the BookRankFragment.
        View ranks = fragment(BookRankFragment.class).getView().findViewById(R.id.rv_list);
        waitFor(() -> rows(ranks) > 0);
        click(ranks, 0); // a section's header opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        click(ranks, 1);
        next(main, BookDetailActivity.class);
    }

    @Test
    public void bookListOpensAndMyNewListAppears() throws Exception {
        ((ViewPager) main.findViewById(R.id.fragment_city_viewPager)).setCurrentItem(2, false);
        BookListRecommendFragment lists = fragment(BookListRecommendFragment.class);
        waitFor(() -> rows(lists.getView().findViewById(R.id.rv_list)) > 0);
        click(lists.getView().findViewById(R.id.rv_list), 0);
        BookListDetailActivity detail = next(main, BookListDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertTrue(texts(layout(detail.findViewById(R.id.rv_list))).contains("Neon Tenant"));

        // Logs in before opening "My lists", which the rest of this test works in as the user
        // j6reader.
        logIn("j6reader");
        tap(main.findViewById(R.id.fragment_element_menu_bt));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_element_my_bt));
        MyBookListActivity mine = next(main, MyBookListActivity.class);
        tap(mine.findViewById(R.id.my_booklist_create_bt));
        // Kept as a for-result intent so that the create screen's result can later be handed back
        // to mine with the same intent.
        ShadowActivity.IntentForResult toCreate = shadowOf(mine).getNextStartedActivityForResult();
        CreateBookListActivity create = Robolectric.buildActivity(CreateBookListActivity.class, toCreate.intent).setup().get();
        ((EditText) create.findViewById(R.id.create_booklist_name_txt)).setText("Night draft");
        tap(create.findViewById(R.id.create_booklist_add_shelf_bt));
        ArrayList<Book> picked = new ArrayList<>();
        // The two picked books carry only an id, a name equal to that id and an empty image; they
        // stand for the result of the shelf picker.
        for (String id : new String[]{"1001", "1004"}) { Book b = new Book(); b.setId(id); b.setName(id); b.setImg(""); picked.add(b); }
        // Hands the picked books back as an OK result for the picker request the create screen
        // started, the way a real picker would return them.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("books", picked));
        tap(create.findViewById(R.id.create_booklist_draft_bt));
        waitFor(create::isFinishing);
        // Passes on the create screen's own result code with no data, as the system would after
        // the create screen finishes.
        shadowOf(mine).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), null);
        sync(mine); // the draft outlives a sync
        ((ViewPager) mine.findViewById(R.id.activity_my_booklist_viewPager)).setCurrentItem(1, false);
        View drafts = page(mine, "my_draftBox");
        waitFor(() -> texts(layout(drafts)).contains("Night draft|"));
        tapRow(drafts, 0);
        ShadowActivity.IntentForResult toEdit = shadowOf(mine).getNextStartedActivityForResult();
        CreateBookListActivity edit = Robolectric.buildActivity(CreateBookListActivity.class, toEdit.intent).setup().get();
        ((EditText) edit.findViewById(R.id.create_booklist_name_txt)).setText("Night reading");
        tap(edit.findViewById(R.id.create_booklist_publish_bt));
        waitFor(edit::isFinishing);
        shadowOf(mine).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
        // Publishing removes the draft at once, before any sync.
        assertEquals(0, rows(drafts));
        sync(mine); // the published list is replaced by the server's copy
        View released = page(mine, "my_release");
        waitFor(() -> texts(layout(released)).contains("Night reading|"));
        assertEquals(1, rows(released));
        // "2 books" matches the two books picked for the list.
        assertTrue(texts(released).contains("2 books"));
        Map<String, String> out = new HashMap<>();
        out.put("action", "logout");
        DownloadManager.post(ApiUrls.getLogoutUrl(), out); // the server's session ends, the app's does not
        sync(mine); // a reply without data keeps the lists
        assertTrue(texts(layout(released)).contains("Night reading|"));
    }

    /** Syncs "My lists" from its toolbar once the five-minute wait is over. */
    private static void sync(MyBookListActivity mine) throws Exception {
        // Zeroing the app's stored sync time is what ends the five-minute wait, so the toolbar
        // click below really syncs.
        SampleApplicationLike.getAppClient().bookListSyncTime = 0;
        // Clears old toasts so that the wait below can only be met by this sync's finish toast.
        ShadowToast.reset();
        shadowOf(mine).clickMenuItem(R.id.search_activity_toolbar_search_bt);
        waitFor(() -> mine.getString(R.string.mybooklist_sync_finish_txt).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View page(MyBookListActivity mine, String type) {
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            // Matches on the fragment's "type" argument; if no fragment has it, null is returned
            // and the caller fails as soon as it uses the list.
            if (f instanceof BookListFragment && type.equals(f.getArguments().getString("type"))) return f.getView().findViewById(R.id.rv_list);
        }
        return null;
    }

    private <T extends Fragment> T fragment(Class<T> t) throws Exception {
        // Waits for the fragment's view too, since callers reach into its views straight away.
        waitFor(() -> find(main.getSupportFragmentManager(), t) != null && find(main.getSupportFragmentManager(), t).getView() != null);
        return find(main.getSupportFragmentManager(), t);
    }
}
