/*
 * Fetches a book's detail from the server and shows it, posts comments, and records a book view.
 * loadBook runs the request on an AsyncTask off the main thread, then on the main thread either
 * binds the parsed Book to the view and saves it through the model, or reports a failure.
 * recordHit runs on a shared TaskExecutor and uses a CacheBean row keyed by book to skip sending a
 * hit that was already sent on the same day.
 */
package com.nornenix.ebook.app.presenter;

import android.os.AsyncTask;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.mvp.model.BookDetailStore;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.date.DateUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookDetailPresenter {

    /**
     * Holds the latest detail request so the next loadBook call can cancel it; a task cancelled
     * this way runs onCancelled instead of onPostExecute, so its stale result never reaches the
     * view.
     */
    private AsyncTask<Void, Void, Book> bookTask;
    private BookDetailView view;
    private BookDetailStore model;

    public BookDetailPresenter(BookDetailView view) {
        this.view = view;
        this.model = new BookDetailStore();
    }

    public void loadBook(final String bookId) {
        if (bookTask != null) {
            bookTask.cancel(true);
        }
        bookTask = new AsyncTask<Void, Void, Book>() {

            @Override
            protected Book doInBackground(Void... voids) {
                return fetchBook(voids);
            }

            @Override
            protected void onPostExecute(Book book) {
                showBook(book);
            }

            // Any exception, including one from parsing, is printed and turned into null, the same
            // result as a null response, and showBook reports both as a load failure.
            protected Book fetchBook(Void... pParams) {
                try {
                    JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookInfoUrl(bookId), true, false, true);
                    if (json != null) {
                        return GsonDataHelper.formBook(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void showBook(Book book) {
                super.onPostExecute(book);
                try {
                    if (book == null) {
                        view.onLoadFailed();
                    } else {
                        // The view is bound before the save, so if saveBook throws, the catch
                        // below leaves the book on screen but unsaved.
                        view.bindBook(book);
                        model.saveBook(book);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so this request
        // does not wait behind other AsyncTasks.
        bookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addComment(final String bookId, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addbookcommend");
        params.put("bookId", bookId);
        // The request is built from the action and bookId only; the view's context and the
        // caller's callback are handed to the model, which sends it and reports the outcome.
        model.postComment(view.getContext(), params, callback);
    }

    public void recordHit(final String bookId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The key is per book: bookId 42 gives "BOOKDETAIL_ADD_HIT_KEY#42". A row with
                // this key is written only after a successful upload, and it suppresses further
                // sends while its stored time passes isSameDay.
                String url = "BOOKDETAIL_ADD_HIT_KEY#" + bookId;
                try {
                    CacheBean cachedItem = DataSupport.where("url = ?", url).findFirst(CacheBean.class);
                    if (cachedItem != null && DateUtils2.isSameDay(cachedItem.getTime())) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("action", "addhit");
                params.put("bookid", bookId);
                JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookActionUrlV8(), params);
                // When the response is null or its status is not 1, nothing is cached, so the next
                // call tries again.
                if (json != null) {
                    int status = json.optInt("status");
                    if (status == 1) { // 上传成功
                        try {
                            // Deleting before saving keeps a single row per key, so the next
                            // findFirst sees the newest time.
                            DataSupport.deleteAll(CacheBean.class, "url = ?", url);
                            CacheBean book = new CacheBean();
                            book.setUrl(url);
                            book.setTime(System.currentTimeMillis());
                            book.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
