/*
 * Receives a book's chapters and bookmarks, then onLoadComplete; hideLoading ends the indicator.
 * Implementations switch to the main thread before touching widgets.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;

import java.util.List;

/** Called from a worker thread. */
public interface BookMarkView {
    void hideLoading();

    void onChaptersLoaded(List<ChapterBean> chapters);

    void onBookMarksLoaded(List<BookMark> bookMarks);

    /** Ends every load, after the results. */
    void onLoadComplete();
}
