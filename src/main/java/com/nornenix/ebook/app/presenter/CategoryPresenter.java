/*
 * Loads the category list and the book list for one category page from the server, each on its own
 * AsyncTask. A new request of either kind cancels the previous one of that kind, so only the
 * latest result reaches the view. Both fetches run in the background on AppGlobals.executor, and
 * the view is told on the main thread about either the loaded data or a failure.
 */
package com.nornenix.ebook.app.presenter;

import android.os.AsyncTask;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.mvp.view.CategoryView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import java.util.List;

import org.json.JSONObject;

public class CategoryPresenter {

    /**
     * One pending task per kind; a cancelled task skips onPostExecute, so an older response cannot
     * overwrite a newer one.
     */
    private AsyncTask<Void, Void, List<Classify>> classifyTask;
    private AsyncTask<Void, Void, List<Book>> bookTask;
    private CategoryView view;

    public CategoryPresenter(CategoryView view) {
        this.view = view;
    }

    public void loadClassifies() {
        if (classifyTask != null) {
            classifyTask.cancel(true);
        }
        classifyTask = new AsyncTask<Void, Void, List<Classify>>() {

            @Override
            protected List<Classify> doInBackground(Void... params) {
                return fetchClassifies(params);
            }

            @Override
            protected void onPostExecute(List<Classify> classifies) {
                showClassifies(classifies);
            }

            protected List<Classify> fetchClassifies(Void... params) {
                try {
                    JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookCategoryUrl(), true, true);
                    if (json != null) {
                        List<Classify> data = GsonDataHelper.formListToClassify(json);
                        if (data != null) {
                            return data;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure, a null response, or a null parse result all end as null, which
                // showClassifies reports through onLoadFail.
                return null;
            }

            protected void showClassifies(List<Classify> classifies) {
                super.onPostExecute(classifies);
                // An empty list is treated the same as a failure.
                if (classifies != null && classifies.size() > 0) {
                    view.onClassifyLoaded(classifies);
                } else {
                    view.onLoadFail();
                }
            }
        };
        classifyTask.executeOnExecutor(AppGlobals.executor);
    }

    public void loadBooks(Classify classify, final int pageNum) {
        int type = classify.getCategoryType();
        // The man URL is the default. Type 20 switches to the lady URL, and type 19 or any other
        // value keeps the default; for example, category type 20 with page 3 uses
        // getTopLadyMoreUrl with "3".
        String url = ApiUrls.getTopManMoreUrl(classify.getId(), String.valueOf(pageNum));
        if (type == 19) {
            url = ApiUrls.getTopManMoreUrl(classify.getId(), String.valueOf(pageNum));
        } else if(type == 20) {
            url = ApiUrls.getTopLadyMoreUrl(classify.getId(), String.valueOf(pageNum));
        }
        if (bookTask != null) {
            bookTask.cancel(true);
        }
        final String requestUrl = url;
        bookTask = new AsyncTask<Void, Void, List<Book>>() {

            // Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in
            // the background visible in onPostExecute.
            private boolean hasNext;

            @Override
            protected List<Book> doInBackground(Void... pParams) {
                return fetchBooks(pParams);
            }

            @Override
            protected void onPostExecute(List<Book> books) {
                showBooks(books);
            }

            protected List<Book> fetchBooks(Void... pParams) {
                JSONObject json = DownloadManager.fetchJson(requestUrl, true);
                List<Book> data = null;
                if (json != null) {
                    try {
                        JSONObject results = json.optJSONObject("data");
                        // If the response has no data object, this throws and the catch leaves
                        // data null, which becomes a load failure.
                        hasNext = results.optBoolean("HasNext");
                        data = GsonDataHelper.formClassListToBook(results.optJSONArray("BookList"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }

            protected void showBooks(List<Book> books) {
                super.onPostExecute(books);
                // An empty but non-null list is still passed to the view as loaded, together with
                // the hasNext flag.
                if (books != null) {
                    view.onBooksLoaded(books, hasNext);
                } else {
                    view.onLoadFail();
                }
            }
        };
        bookTask.executeOnExecutor(AppGlobals.executor);
    }
}
