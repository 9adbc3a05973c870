/*
 * Shows filtered files in the platform multiple-choice row layout. Ticks are kept as a set of
 * absolute paths, so a tick follows its file, not the recycled row view. setFiles filters and
 * resets ticks, refreshItem and removeFile find a row by path, and the wrapped click listener
 * updates ticks before passing the click on. Adapter positions are data indices plus the header
 * count.
 */
package com.nornenix.ebook.app.widget.filepicker;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of files and folders that pass the filter. A tap on a file ticks or unticks it before the
 * click listener hears of it; a new file list starts unticked. Folders show a trailing "/" and no
 * tick box.
 */
public class FileListAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    private final FileExtensionFilter filter;
    private final Set<String> checked = new HashSet<>();

    public FileListAdapter(FileExtensionFilter filter) {
        super(android.R.layout.simple_list_item_multiple_choice);
        this.filter = filter;
    }

    public void setFiles(List<File> files) {
        List<File> list = new ArrayList<>();
        // A null list gives an empty adapter.
        if (files != null) {
            for (File f : files) {
                if (filter.accept(f)) list.add(f);
            }
        }
        checked.clear();
        // The adapter gets this filtered copy, not the caller's list.
        setNewData(list);
    }

    /** Unticks the file at path and redraws its row. */
    public void refreshItem(String path) {
        checked.remove(path);
        int index = indexOf(path);
        if (index >= 0) notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void removeFile(String path) {
        checked.remove(path);
        int index = indexOf(path);
        // Only the data list and the tick set change; redrawing is left to the caller.
        if (index >= 0) getData().remove(index);
    }

    /**
     * A linear scan by absolute path; returns the first match, or -1.
     */
    private int indexOf(String path) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getAbsolutePath().equals(path)) return i;
        }
        return -1;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener clears click handling.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                File file = getItem(position);
                if (file != null && !file.isDirectory()) {
                    // remove returns false when the path was unticked, and then it is added, so
                    // each tap flips it.
                    if (!checked.remove(file.getAbsolutePath())) checked.add(file.getAbsolutePath());
                    notifyItemChanged(position + getHeaderLayoutCount());
                }
                // Runs after the tick change; for folders it runs with no change.
                listener.onItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, File item) {
        CheckedTextView view = helper.getView(android.R.id.text1);
        TypedValue box = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, box, true);
        // The tick box comes from the theme on every bind; folders get none.
        view.setCheckMarkDrawable(item.isDirectory() ? null : view.getResources().getDrawable(box.resourceId));
        view.setText(item.isDirectory() ? item.getName() + "/" : item.getName());
        view.setChecked(checked.contains(item.getAbsolutePath()));
    }
}
