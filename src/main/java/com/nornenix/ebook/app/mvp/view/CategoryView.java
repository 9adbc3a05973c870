/*
 * Receives the classification list and pages of books carrying a hasNext flag, or a load failure.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;

import java.util.List;

public interface CategoryView {
    void onClassifyLoaded(List<Classify> classifies);

    void onBooksLoaded(List<Book> books, boolean hasNext);

    /** Also called for an empty result. */
    void onLoadFail();
}
