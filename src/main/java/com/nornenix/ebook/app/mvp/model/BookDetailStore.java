/*
 * Persists data through LitePal. saveBook replaces any Footprint for the same novelId. postComment
 * sends a form POST whose answer reaches the callback on the main thread. The search history
 * reuses the CacheBean table, with url set to a fixed key and data holding the keyword.
 */
package com.nornenix.ebook.app.mvp.model;

import android.content.Context;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Book details the user opened (kept as Footprint rows, newest last), book recommendations, and
 * the TXT search history (CacheBean rows keyed SEARCH_HISTORY_KEY, newest first).
 */
public class BookDetailStore {

    private static final String HISTORY_KEY = "SEARCH_HISTORY_KEY";
    private static final int MAX_HISTORY = 20;

    public void saveBook(Book book) {
        // Deleting first keeps one footprint per book, and the re-saved row lands at the end, so
        // reopening a book moves it last.
        DataSupport.deleteAll(Footprint.class, "novelId = ?", book.getId());
        Footprint footprint = new Footprint();
        footprint.setNovelId(book.getId());
        footprint.setName(book.getName());
        footprint.setAuthor(book.getAuthor());
        footprint.setCategory(book.getCName());
        footprint.setContent(book.getDesc());
        footprint.setIcon(book.getImg());
        footprint.save();
    }

    public void postComment(Context context, Map<String, String> params, JsonCallback callback) {
        DownloadManager.create(context, DownloadManager.RequestMethod.post)
                .url(ApiUrls.getBookActionUrl())
                .params(params)
                .execute(callback);
    }

    /** Moves the keyword to the top of the history. */
    public void addSearchHistory(String keyword) {
        // Removing the same keyword first avoids duplicates; the re-saved row gets a higher id,
        // which is what getHistory sorts by.
        DataSupport.deleteAll(CacheBean.class, "url = ? and data = ?", HISTORY_KEY, keyword);
        CacheBean bean = new CacheBean();
        bean.setUrl(HISTORY_KEY);
        bean.setData(keyword);
        bean.setTime(System.currentTimeMillis());
        bean.save();
    }

    public List<String> getHistory() {
        List<String> keywords = new ArrayList<>();
        // Only the 20 highest ids are read; older rows stay stored until clearHistory removes
        // them.
        for (CacheBean bean : DataSupport.where("url = ?", HISTORY_KEY).order("id desc").limit(MAX_HISTORY).find(CacheBean.class)) {
            keywords.add(bean.getData());
        }
        return keywords;
    }

    public void clearHistory() {
        DataSupport.deleteAll(CacheBean.class, "url = ?", HISTORY_KEY);
    }
}
