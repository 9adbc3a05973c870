/*
 * Screen for one book: shows its details, a load-failure state and its comments, and exposes a
 * context.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CommentItem;

import java.util.List;

public interface BookDetailView {
    Context getContext();

    void bindBook(Book book);

    void onLoadFailed();

    /** May be called off the main thread. */
    void showComments(List<CommentItem> comments);
}
