/*
 * Lists and clears the visit history kept in the Footprint table. Loading reads the table on the
 * shared executor and posts the result to the main looper. Clearing runs synchronously on the
 * caller's thread.
 */
package com.nornenix.ebook.app.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.mvp.view.FootprintView;

import org.litepal.crud.DataSupport;

import java.util.List;

/** The books the user looked at, kept in the Footprint table, newest first. */
public class FootprintPresenter {
    private final FootprintView view;

    public FootprintPresenter(FootprintView view) {
        this.view = view;
    }

    /** Loads off the UI thread; the view gets a mutable list on the UI thread. */
    public void loadFootprints() {
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Descending id puts the most recently inserted row first.
                final List<Footprint> list = DataSupport.order("id desc").find(Footprint.class);
                // The view is only touched on the UI thread, even though the query ran on the
                // worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.onFootprintsLoaded(list);
                    }
                });
            }
        });
    }

    public void clearFootprints() {
        // Deletes every row with no condition, on the calling thread, and does not notify the
        // view.
        DataSupport.deleteAll(Footprint.class);
    }
}
