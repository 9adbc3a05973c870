/*
 * Browses local directories and lets the user toggle files into a selection, for an import screen
 * that listens through FileSelectListener. Each listing holds entries that pass an extension
 * filter built for "txt" and are not the excluded channel file name, sorted by FileNameComparator.
 * The first listing is built on a TaskExecutor thread and posted back to the main thread; later
 * navigation lists synchronously. Selected files are kept in an insertion-ordered map keyed by
 * absolute path. The host reads that map and is notified through onRefresh after each change.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.net.manager.StorageManager;
import com.nornenix.ebook.app.ui.activity.ImportFileActivity.FileSelectListener;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.widget.filepicker.FileExtensionFilter;
import com.nornenix.ebook.app.widget.filepicker.FileListAdapter;
import com.nornenix.ebook.app.widget.filepicker.FileNameComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class FilePickerFragment extends com.nornenix.ebook.app.ui.BaseFragment implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    private FileListAdapter adapter;
    private TextView pathText;
    private TextView backButton;
    private RecyclerView fileList;
    private View emptyView;
    /**
     * The directory currently listed; every navigation step rewrites it and the path label.
     */
    private String currentPath;
    private FileExtensionFilter extensionFilter;
    /**
     * Cleared only when moving up to the parent; opening a subdirectory keeps earlier selections.
     */
    private LinkedHashMap<String, File> selectedFiles = new LinkedHashMap<>();
    private FileSelectListener callback;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_file_picker);
        initViews();
        // Without mounted storage only the views exist and adapter stays null, which the null
        // checks in refreshItem and refreshList allow for.
        if (isStorageMounted()) {
            initData();
        }
    }

    private void initViews() {
        pathText = (TextView) findViewById(R.id.tv_path);
        backButton = (TextView) findViewById(R.id.tv_back);
        emptyView = findViewById(R.id.empty_view);
        fileList = (RecyclerView) findViewById(R.id.rv_list);
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fileList.setHasFixedSize(true);
    }

    private void initData() {
        // Fixed starting folder; when it does not exist, the StorageManager path is used instead.
        currentPath = "/sdcard/Download";
        if (!new File(currentPath).exists()) {
            currentPath = StorageManager.getInstance().getStoragePath();
        }
        pathText.setText(currentPath);
        extensionFilter = new FileExtensionFilter(new String[]{"txt"});
        adapter = new FileListAdapter(extensionFilter);
        fileList.setAdapter(adapter);

        loadFiles();
        // Has to follow the adapter's creation because it registers the item click listener on it.
        bindListeners();
    }

    private void loadFiles() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<File> files = listFiles2(currentPath, extensionFilter);
                // The listing is built off the main thread, and views may only be touched on the
                // main thread, so the result is posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(files == null || files.size() <= 0 ? View.VISIBLE : View.GONE);
                        adapter.setFiles(files);
                    }
                });
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToParentDirectory();
            }
        });
        adapter.setOnItemClickListener(this);
    }

    public void goToParentDirectory() {
        String parent = new File(currentPath).getParent();
        // Stops just below the root: from "/sdcard/Download" it moves to "/sdcard", but from
        // "/sdcard" the parent is "/" and nothing changes.
        if (parent != null && !parent.equals("/")) {
            currentPath = parent;
            adapter.setFiles(listDirectory(currentPath));
            fileList.scrollToPosition(0);
            showPath(currentPath);
            // Going up discards the whole selection, and the listener is told so its count can
            // update.
            selectedFiles.clear();
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }

    public void deselectFile(String path) {
        // Only the map changes; the row is not redrawn until refreshItem or refreshList is called.
        selectedFiles.remove(path);
    }

    public void refreshItem(String key) {
        if (adapter != null) {
            adapter.refreshItem(key);
        }
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    public LinkedHashMap<String, File> getSelectedFiles() {
        // Returns the live map, so changes made by the caller alter the fragment's selection.
        return selectedFiles;
    }

    private void openDirectory(String path) {
        currentPath = path;
        // currentPath is overwritten even when the path is empty; in that case the label and list
        // keep showing the old directory.
        if (!TextUtils.isEmpty(currentPath)) {
            showPath(currentPath);
            adapter.setFiles(listDirectory(currentPath));
            fileList.scrollToPosition(0);
        }
    }

    private List<File> listDirectory(String dir) {
        // Runs on the calling thread, unlike loadFiles, and also toggles the empty view.
        List<File> files = listFiles2(dir, extensionFilter);
        emptyView.setVisibility(files == null || files.size() <= 0 ? View.VISIBLE : View.GONE);
        return files;
    }

    /**
     * Never returns null. When listFiles yields null, for example for an unreadable path or a path
     * that is not a directory, the result is an empty, unsorted list.
     */
    public static List<File> listFiles2(String dir, FileFilter filter) {
        File[] file = new File(dir).listFiles(filter);
        List<File> filterFiles;
        if (file == null) {
            filterFiles = new ArrayList<>();
        } else {
            List<File> files = Arrays.asList(file);
            filterFiles = new ArrayList<>();
            for (File f : files) {
                // Exact, case-sensitive name match against the channel's excluded file name.
                if (!f.getName().equals(ChannelUtils.getExcludedFileName())) {
                    filterFiles.add(f);
                }
            }
            Collections.sort(filterFiles, new FileNameComparator());
        }
        return filterFiles;
    }

    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void showPath(String path) {
        pathText.setText(path);
    }

    public void setCallback(FileSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapterView, View view, int position) {
        try {
            File file = adapter.getItem(position);
            if (file != null) {
                // Directories are navigated into and never enter the selection.
                if (file.isDirectory()) {
                    openDirectory(file.getAbsolutePath());
                } else {
                    // A second tap on the same file removes it again, so each tap toggles
                    // membership.
                    if (selectedFiles.containsKey(file.getAbsolutePath())) {
                        selectedFiles.remove(file.getAbsolutePath());
                    } else {
                        selectedFiles.put(file.getAbsolutePath(), file);
                    }
                    if (callback != null) {
                        // The listener fires only when a file is toggled, not when a directory is
                        // opened.
                        callback.onRefresh();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during click handling is printed and otherwise swallowed, leaving the
            // selection as it stood.
            e.printStackTrace();
        }
    }
}
