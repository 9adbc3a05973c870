/*
 * Shelf screen contract: shows the collected books, optionally with a sync flag, sets grid mode,
 * and shows, updates or hides a progress message or a plain message.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

public interface BookshelfView {
    Context getContext();

    void showShelf(List<CollectBook> books);

    void showShelf(List<CollectBook> books, boolean sync);

    void setGridMode(boolean gridMode);

    void showProgress(String message);

    void hideProgress();

    void showMessage(String message);

    void updateProgressText(String text);
}
