/*
 * A holder for ListView rows. On first use it inflates the layout and stores itself in the row's
 * tag; when a row is recycled, obtain returns that stored holder with its view cache intact.
 */
package com.nornenix.ebook.app.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder {
    private View convertView;
    private final SparseArray<View> views;
    /**
     * Set only when the holder is created; reusing it does not update it.
     */
    private int position;

    private ItemViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId,
                                        int position) {

        if (convertView == null) {
            return new ItemViewHolder(context, parent, layoutId, position);
        } else {
            // For a recycled row the holder in the tag is returned as it is; layoutId and position
            // are not applied, so the row keeps the layout it was created with.
            return (ItemViewHolder) convertView.getTag();
        }

    }

    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Each ID is searched once and then served from the cache for the life of the row.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
