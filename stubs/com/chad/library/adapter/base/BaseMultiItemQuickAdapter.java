// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library); written from the app's callers.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose view type is each item's getItemType(). A type is registered with a layout, or
 * with one ready-made View that the single item of that type shows.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<View> views = new SparseArray<>();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected void addItemType(int type, View view) {
        views.put(type, view);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        // A null item gives view type 0 in this stub, while the library's version returns its own
        // DEFAULT_VIEW_TYPE constant for a null item.
        return item == null ? 0 : item.getItemType();
    }

    @Override
    protected View getSharedView(int viewType) {
        View view = views.get(viewType);
        return view != null ? view : super.getSharedView(viewType);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false));
    }
}
