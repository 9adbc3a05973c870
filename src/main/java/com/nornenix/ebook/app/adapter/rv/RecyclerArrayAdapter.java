/*
 * Base RecyclerView adapter that keeps a list of data items beside separate header and footer
 * lists and reports the size of each. The constructor starts with an empty item list, so every
 * count is zero until entries are added.
 */
package com.nornenix.ebook.app.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;
    protected ArrayList<Object> headerViews = new ArrayList();
    protected ArrayList<Object> footerViews = new ArrayList();
    private Context context;
    private final Object lock = new Object();
    private boolean loading = false;

    public RecyclerArrayAdapter(Context context) {
        setup(context, new ArrayList());
    }

    private void setup(Context context, List<T> objects) {
        this.context = context;
        this.items = objects;
    }

    public int getHeaderCount() {
        return this.headerViews.size();
    }

    public int getFooterCount() {
        return this.footerViews.size();
    }

    public int getDataCount() {
        return this.items.size();
    }
}
