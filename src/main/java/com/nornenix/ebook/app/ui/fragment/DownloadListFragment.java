/*
 * Shows the download tasks for one filter from DownloadService's DownloadManager, and lets the
 * user start, stop, select and remove them. Rows are TaskInfo objects; each row's DownloadTask is
 * looked up by the hash code of its url whenever it is needed. Through the ResultCallback,
 * selection changes report "onItemClick" so the host can update its count, and a deletion reports
 * null. Edit mode is kept in a field as well as in the adapter, so a value set before the lazy
 * view exists is applied when the adapter is made.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.DownloadTaskAdapter;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.callback.ResultCallback;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

/**
 * One tab of the download list: filter "1" all tasks, "2" unfinished, "3" finished. A row's
 * button starts or stops its task; in edit mode a tap selects it, else a finished row opens the book.
 */
public class DownloadListFragment extends BaseFragment {
    private String filter;
    private DownloadTaskAdapter adapter;
    private ResultCallback resultCallback;
    /**
     * Kept apart from the adapter so setEditMode works before onCreateViewLazy has run.
     */
    private boolean editMode;

    public static DownloadListFragment newInstance(String filter) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Passed unchanged to getTaskInfos on every refresh.
        filter = getArguments().getString("filter");
        // The list is the whole content view; no layout file is inflated.
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setContentView(recyclerView);
        adapter = new DownloadTaskAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                TaskInfo info = (TaskInfo) adapter.getItem(position);
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                    // Tells the host that the selection changed.
                    notifyResult("onItemClick");
                    return;
                }
                // A task is found by the url's hashCode, the same key the row button uses.
                DownloadTask task = manager().getTask(info.getUrl().hashCode());
                // Without a book id, no database lookup is made.
                CollectBook book = info.getBookId() == null ? null : new BookDao().findCollectBook(info.getBookId());
                // Only a finished task whose book is in the collection opens the book; any other
                // tap does nothing.
                if (task != null && task.getState() == DownloadTask.STATE_FINISHED && book != null) {
                    AdDataCleaner.getInstance().openBook(book);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // A row whose task is no longer in the manager is ignored.
                DownloadTask task = manager().getTask(((TaskInfo) adapter.getItem(position)).getUrl().hashCode());
                if (task == null) return;
                // The same button toggles: a running task stops, and a task in any other state
                // starts.
                if (task.isRunning()) {
                    manager().stop(task);
                } else {
                    manager().start(task);
                }
            }
        });
        refresh();
        // Applies an edit mode that was set before the view existed.
        adapter.setEditMode(editMode);
    }

    private DownloadManager manager() {
        // Fetched with the application context on every use rather than kept in a field.
        return DownloadService.getDownloadManager(AppGlobals.getApplication());
    }

    private void notifyResult(Object result) {
        if (resultCallback != null) resultCallback.onResult(result);
    }

    public void refresh() {
        // Replaces the rows with a fresh query for this filter.
        if (adapter != null) adapter.setNewData(manager().getTaskInfos(filter));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (adapter != null) adapter.setEditMode(editMode);
    }

    public void selectAll() {
        if (adapter == null) return;
        adapter.selectAll();
        notifyResult("onItemClick");
    }

    public int getSelectedCount() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    /** Removes the selected tasks and refreshes every list; false (with a tip) when none is selected. */
    public boolean deleteSelected() {
        if (getSelectedCount() == 0) {
            ToastUtils.show(R.string.download_select_empty_txt);
            return false;
        }
        // Each selected TaskInfo goes to remove; the count check above guarantees at least one.
        for (TaskInfo info : adapter.getSelectedTasks().values()) {
            manager().remove(info);
        }
        // Null, unlike the "onItemClick" sent for selection changes, tells the host that a
        // deletion happened.
        notifyResult(null);
        return true;
    }
}
