/*
 * Base for ListView adapters that inflate a single layout for every row and let subclasses fill it
 * through convertView. getView gets a fresh or recycled ItemViewHolder, lets the subclass bind the
 * item, and then sets a click listener on each child view whose ID is a key in
 * childClickListeners. Each listener receives the row view, the child view, the position and the
 * item.
 */
package com.nornenix.ebook.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nornenix.ebook.app.utils.SafeClickListener;

import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Held by reference, so getCount reads the list's current size.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    protected final int layoutId;
    protected Context context;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = getHolder(position, convertView, parent);
        convertView(holder, getItem(position));
        // Listeners are set again on every getView because a recycled row still holds listeners
        // that captured another position and item.
        bindChildClicks(holder.getConvertView(), position, getItem(position));
        return holder.getConvertView();
    }

    private ItemViewHolder getHolder(int position, View convertView, ViewGroup parent) {
        return ItemViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    public abstract void convertView(ItemViewHolder helper, T item);

    /**
     * Public and null until assigned; the keys are view IDs inside the row layout, and a null map
     * skips binding.
     */
    public Map<Integer, ListChildClickListener> childClickListeners;

    private void bindChildClicks(final View itemView, final Integer position, final Object item) {
        if (childClickListeners != null) {
            for (Integer id : childClickListeners.keySet()) {
                View childView = itemView.findViewById(id);
                final ListChildClickListener listener = childClickListeners.get(id);
                // Child views missing from this row, or IDs mapped to null, are skipped without
                // error.
                if (childView != null && listener != null) {
                    childView.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View view) {
                            listener.onChildClick(itemView, view, position, item);
                        }
                    });
                }
            }
        }
    }

    public interface ListChildClickListener {
        void onChildClick(View parentView, View childView, Integer position, Object data);
    }
}
