package com.nornenix.ebook.app.ui;

import static com.nornenix.ebook.app.ui.JobSteps.*;
import static org.junit.Assert.assertEquals;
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
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.display.UserManager;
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

import java.util.ArrayList;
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
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((ViewPager) main.findViewById(R.id.fragment_main_viewPager)).setCurrentItem(1, false);
        store = fragment(BookStoreFragment.class);
        waitFor(store::isDataReady);
    }

    @After
    public void logOut() {
        UserManager.getInstance().logout(main);
    }

    @Test
    public void storeHomeShowsTheSections() throws Exception {
        String shown = texts(layout(store.getView().findViewById(R.id.rv_list)));
        for (String s : new String[]{"Blockbuster recommended", "Hot new books", "Popular serials", "Finished good books", "Fantasy", "The Ember Road"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void categoryOpensItsBooksAndRankListPages() throws Exception {
        tap(main.findViewById(R.id.fragment_city_tab_to_category_bt));
        CategoryActivity cat = next(main, CategoryActivity.class);
        cat.onWindowFocusChanged(true);
        waitFor(() -> rows(cat.findViewById(R.id.category_recyclerview)) > 0);
        click(cat.findViewById(R.id.category_recyclerview), 0);
        BookListCategoryActivity books = next(cat, BookListCategoryActivity.class);
        waitFor(() -> rows(books.findViewById(R.id.rv_list)) > 0);
        assertTrue(texts(layout(books.findViewById(R.id.rv_list))).contains("Moonblade Pavilion"));

        tap(store.getView().findViewById(R.id.item_book_city_tab_hot_txt));
        BookRankListActivity rank = next(main, BookRankListActivity.class);
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) rank.findViewById(R.id.rv_list)).getAdapter();
        waitFor(() -> adapter.getData().size() == 5);
        layout(rank.findViewById(R.id.rv_list));
        waitFor(() -> adapter.getData().size() == 6);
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

        logIn("j6reader");
        tap(main.findViewById(R.id.fragment_element_menu_bt));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_element_my_bt));
        MyBookListActivity mine = next(main, MyBookListActivity.class);
        tap(mine.findViewById(R.id.my_booklist_create_bt));
        ShadowActivity.IntentForResult toCreate = shadowOf(mine).getNextStartedActivityForResult();
        CreateBookListActivity create = Robolectric.buildActivity(CreateBookListActivity.class, toCreate.intent).setup().get();
        ((EditText) create.findViewById(R.id.create_booklist_name_txt)).setText("Night reading");
        tap(create.findViewById(R.id.create_booklist_add_shelf_bt));
        ArrayList<Book> picked = new ArrayList<>();
        for (String id : new String[]{"1001", "1004"}) { Book b = new Book(); b.setId(id); b.setName(id); b.setImg(""); picked.add(b); }
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("books", picked));
        tap(create.findViewById(R.id.create_booklist_publish_bt));
        waitFor(create::isFinishing);
        shadowOf(mine).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), null);
        waitFor(() -> texts(layout(mine.findViewById(R.id.rv_list))).contains("Night reading|"));
        assertEquals(1, rows(mine.findViewById(R.id.rv_list)));
        assertTrue(texts(mine.findViewById(R.id.rv_list)).contains("2 books"));
    }

    private <T extends Fragment> T fragment(Class<T> t) throws Exception {
        waitFor(() -> find(main.getSupportFragmentManager(), t) != null && find(main.getSupportFragmentManager(), t).getView() != null);
        return find(main.getSupportFragmentManager(), t);
    }
}
