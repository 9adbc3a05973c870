/*
 * Gives the catalogue and bookmarks of one book to a BookMarkView. Each load runs on the calling
 * thread and then calls onLoadComplete. A local book is looked up in the CollectBook table and
 * parsed by AdDataCleaner; an online book is fetched and its "data" array is read with Gson. The
 * remaining method deletes matching BookMark rows.
 */
package com.nornenix.ebook.app.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.mvp.view.BookMarkView;
import com.nornenix.ebook.app.net.manager.DownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Catalogue and bookmarks of one book. The load methods block: callers run them on a worker
 * thread, and the view gets the results on that thread.
 */
public class BookMarkPresenter {
    private final BookMarkView view;

    public BookMarkPresenter(BookMarkView view) {
        this.view = view;
    }

    /**
     * A local book's chapters come from its file; an online book's from the book URL, whose
     * "data" is the chapter array (ChapterBean field names as keys).
     */
    public void loadChapters(String bookId, boolean localBook) {
        List<ChapterBean> chapters = null;
        try {
            if (localBook) {
                // A local book missing from CollectBook leaves chapters null, and the view is told
                // about the null list.
                CollectBook book = DataSupport.where("collectId = ?", bookId).findFirst(CollectBook.class);
                if (book != null) {
                    // The book's icon field is passed as the parser's second argument; the last
                    // argument is always "0".
                    chapters = AdDataCleaner.getInstance().parseLocalBook(bookId, book.getIcon(), book.getName(), "0");
                }
            } else {
                JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookUrl(bookId), true);
                JSONArray data = json == null ? null : json.optJSONArray("data");
                if (data != null) {
                    chapters = new Gson().fromJson(data.toString(), new TypeToken<List<ChapterBean>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            // Errors are swallowed so the view callbacks below always run, giving the view null
            // chapters and then onLoadComplete.
            e.printStackTrace();
        }
        view.onChaptersLoaded(chapters);
        view.onLoadComplete();
    }

    /** The book's bookmarks, newest first. */
    public void loadBookMarks(String bookId) {
        // saveTime descending gives the newest bookmark first; the returned list may be empty.
        List<BookMark> marks = DataSupport.where("novelId = ?", bookId).order("saveTime desc").find(BookMark.class);
        view.onBookMarksLoaded(marks);
        view.onLoadComplete();
    }

    /** Takes the mark off the book: the bookmark screen's edit bar passes the selected marks here. */
    public void addMark(BookMark mark) {
        // The three conditions match on book, chapter and page, so every stored row with the same
        // triple is deleted.
        DataSupport.deleteAll(BookMark.class, "novelId = ? and chapterId = ? and readPage = ?", mark.getNovelId(), mark.getChapterId(), mark.getReadPage());
    }
}
