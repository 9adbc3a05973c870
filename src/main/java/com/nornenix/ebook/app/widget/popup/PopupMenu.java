/*
 * Shows a list of PopupMenuItem titles in a PopupWindow dropped below an anchor view, through a
 * ListView and an ArrayAdapter over the caller's own list, so check states are written back into
 * those items. Placement is worked out on each show from the horizontal part of the gravity and
 * the menu width. An optional dim of the hosting Activity's window is applied on show and undone
 * in onDismiss. A click dismisses the menu before the listener hears of it, so the listener's
 * onDismiss runs before its onItemClick.
 */
package com.nornenix.ebook.app.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of items under an anchor. A tap reports the item's position to the listener
 * and closes the menu; in checkable mode the tapped item becomes the only checked one.
 */
public class PopupMenu extends PopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private final Context context;
    private final List<PopupMenuItem> items;
    private final OnItemSelectListener listener;
    private final boolean dimBackground;
    private final ListView listView;
    private final ArrayAdapter<PopupMenuItem> adapter;
    private boolean checkable;
    private int gravity = Gravity.LEFT;

    /**
     * focusable: the menu takes key focus, so back and outside taps close it; dimBackground: the
     * screen behind darkens while it shows.
     */
    public PopupMenu(Context context, List<PopupMenuItem> items, OnItemSelectListener listener, boolean focusable, boolean dimBackground) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.dimBackground = dimBackground;
        // The adapter wraps the same list object, so changes the caller makes to items appear
        // after the next notifyDataSetChanged, such as the one in show.
        adapter = new ArrayAdapter<PopupMenuItem>(context, android.R.layout.simple_list_item_checked, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                // Check marks appear only in checkable mode; the items' checked flags are kept but
                // hidden otherwise.
                view.setChecked(checkable && getItem(position).isChecked());
                return view;
            }
        };
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(focusable);
        setOnDismissListener(this);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        adapter.notifyDataSetChanged();
    }

    /**
     * Where the menu lines up under its anchor: 1 left edges, 2 centres, 3 right edges.
     */
    public void setMode(int mode) {
        // Any value other than 2 or 3 gives left alignment.
        gravity = mode == 3 ? Gravity.RIGHT : mode == 2 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show(View anchor) {
        // A width set earlier wins; otherwise the anchor's width is used and stored, so later
        // shows keep that first width even over a wider anchor.
        int width = getWidth() > 0 ? getWidth() : anchor.getWidth();
        setWidth(width);
        int x = 0;
        // Only the horizontal bits of gravity count. Example: anchor 300 px, menu 200 px: RIGHT
        // gives x = 100 so right edges meet, CENTER_HORIZONTAL gives 50; a menu wider than its
        // anchor gets a negative x and reaches left of it.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            x = anchor.getWidth() - width;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            x = (anchor.getWidth() - width) / 2;
        }
        adapter.notifyDataSetChanged();
        showAsDropDown(anchor, x, 0);
        // Dimming comes after showAsDropDown; the 0.7 alpha applies to the whole Activity window,
        // and onDismiss sets it back to 1.
        setDim(0.7f);
    }

    private void setDim(float alpha) {
        // Needs an Activity context, as only an Activity has a window to change; with any other
        // context dimBackground does nothing.
        if (dimBackground && context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (checkable) {
            // Single choice: every item is cleared except the tapped position.
            for (int i = 0; i < items.size(); i++) items.get(i).setChecked(i == position);
            adapter.notifyDataSetChanged();
        }
        dismiss();
        if (listener != null) listener.onItemClick(parent, view, position, id);
    }

    @Override
    public void onDismiss() {
        setDim(1f);
        if (listener != null) listener.onDismiss();
    }

    public interface OnItemSelectListener {
        void onDismiss();

        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
