/*
 * Receives a page of books or of book elements, each with a hasNext flag, or a load failure.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;

import java.util.List;

public interface BookListView {
    void onLoadFailed();

    void onBooksLoaded(List<Book> books, boolean hasNext);

    void onBookElementsLoaded(List<BookElement> elements, boolean hasNext);
}
