/*
 * Turns the public load methods into a URL plus a flag saying which bean the page holds. load
 * fetches on the shared executor, parses "data" on that worker thread, then posts to the main
 * looper. Each call gets a rising request id, and the posted step drops any answer whose id is no
 * longer the latest. Callers should invoke the load methods from the UI thread, where the id is
 * also checked.
 */
package com.nornenix.ebook.app.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads paged book lists and book-list (BookElement) pages off the UI thread. Every page answer is
 * {"data":{"HasNext":bool,"BookList":[...]}}. Results reach the view on the UI thread; only the
 * answer to the latest request is delivered.
 */
public class BookListPresenter {
    private final BookListView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest request id; it is bumped by each load and compared against on the main thread.
     */
    private int requestId;

    public BookListPresenter(BookListView view) {
        this.view = view;
    }

    /** type is the order ("hot", "new", ...) of the category's list. */
    public void loadCategoryBooks(String categoryId, String type, int page) {
        load(ApiUrls.getCategoryUrl(categoryId, type, String.valueOf(page)), false);
    }

    public void loadBookElements(String type, int page, boolean forceRefresh) {
        load(ApiUrls.getShudanAllUrl(type, String.valueOf(page)), true);
    }

    /** category is the sex ("man"/"lady"), type the ranking and period "week", "month" or "total". */
    public void loadBookList(String category, String type, String period, int pageIndex) {
        loadRank(category, type, period, pageIndex);
    }

    public void loadRank(String sex, String category, String week, int page) {
        load(ApiUrls.getTopListUrl(week, sex, category, String.valueOf(page)), false);
    }

    private void load(final String url, final boolean elements) {
        // For example, a page 1 request takes id 1 and a page 2 request id 2. If page 1 answers
        // last, 1 != 2 and that answer is dropped.
        final int id = ++requestId;
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = DownloadManager.fetchJson(url, true);
                final JSONObject data = json == null ? null : json.optJSONObject("data");
                // Exactly one of books or list can be non-null; both are null on a network
                // failure, a missing "data" or "BookList", or a parse failure.
                final List<Book> books = data == null || elements ? null : GsonDataHelper.formClassListToBook(data.optJSONArray("BookList"));
                final List<BookElement> list = data == null || !elements ? null : GsonDataHelper.formClassListToBookElement(data.optJSONArray("BookList"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        // A failed load has no data, so hasNext is false; optBoolean also gives
                        // false when the key is missing.
                        boolean hasNext = data != null && data.optBoolean("HasNext");
                        // An empty but parsed list is still a success, so the view gets an empty
                        // page, not onLoadFailed.
                        if (books != null) {
                            view.onBooksLoaded(books, hasNext);
                        } else if (list != null) {
                            view.onBookElementsLoaded(list, hasNext);
                        } else {
                            view.onLoadFailed();
                        }
                    }
                });
            }
        });
    }
}
