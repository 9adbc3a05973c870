/*
 * Shows one row per TaskInfo in a download list and draws its name, size, progress and status from
 * the live DownloadTask that the manager holds under the hash code of the item's URL. An edit mode
 * replaces each row's open-read or download control with a selection marker. Selections are kept
 * in a map keyed by book ID that survives rebinding and is emptied whenever the mode is switched.
 * Every change to the mode or the selection notifies the rows it touches, so bindTask runs again
 * and draws the new state.
 */
package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.utils.FileSizeUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskAdapter extends BaseQuickAdapter {
    /**
     * When true, rows that have a task show the selection marker instead of the open-read or
     * download control.
     */
    private boolean editMode;
    /**
     * Selected tasks keyed by book ID; a second task with the same book ID replaces the first, so
     * the selected count is a count of distinct book IDs.
     */
    private Map<String, TaskInfo> selectedTasks;
    /**
     * Fetched once with the application context; bindTask queries it on every bind, so rows show
     * task progress as of their last bind.
     */
    private final DownloadManager downloadManager;

    public DownloadTaskAdapter() {
        super(R.layout.item_txt_download_layout);
        this.selectedTasks = new HashMap<String, TaskInfo>();
        this.downloadManager = DownloadService.getDownloadManager(AppGlobals.getApplication());
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The selection is cleared on both entering and leaving edit mode, so each edit session starts
     * empty. Every row is then notified so each one swaps its controls.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.selectedTasks.clear();
        for (int i = 0, size = getData().size(); i < size; i++) {
            notifyItemChanged(i);
        }
    }


    /**
     * Flips the book at this position: a selected book is removed and an unselected one is added.
     * Only that row is redrawn.
     */
    public void toggleSelection(int position) {
        TaskInfo viewData = (TaskInfo) getItem(position);
        String bookId = viewData.getBookId();
        if (selectedTasks.containsKey(bookId)) {
            selectedTasks.remove(bookId);
        } else {
            selectedTasks.put(bookId, viewData);
        }
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selectedTasks.size();
    }

    /**
     * Adds every current item without clearing first; already selected books are overwritten with
     * the same entry, so a second call changes nothing.
     */
    public void selectAll() {
        for (TaskInfo item : (java.util.List<TaskInfo>) getData()) {
            selectedTasks.put(item.getBookId(), item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes shows up in the next
     * bind.
     */
    public Map<String, TaskInfo> getSelectedTasks() {
        return selectedTasks;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindTask(holder, (TaskInfo) item);
    }

    protected void bindTask(BaseViewHolder holder, TaskInfo item) {
        // The task is looked up by the int hash code of the URL. A null result means the manager
        // has no task for that key, and the final branch draws placeholders.
        DownloadTask downloadTask = downloadManager.getTask(item.getUrl().hashCode());
        TextView downloadTextName = (TextView) holder.getView(R.id.item_download_file_name);
        TextView downloadTextSize = (TextView) holder.getView(R.id.item_download_file_size);
        TextView downloadTextState = (TextView) holder.getView(R.id.item_download_file_state);
        ProgressBar downloadProgressbar = (ProgressBar) holder.getView(R.id.item_download_file_progressbar);
        ImageView downloadSelected = (ImageView) holder.getView(R.id.item_download_file_download);
        TextView downloadOpenRead = (TextView) holder.getView(R.id.item_download_finish_openread);
        ImageView selectItem = (ImageView) holder.getView(R.id.item_download_select_item);


        downloadTextName.setText(item.getName());
        if (null != downloadTask) {
            downloadTextSize.setText(FileSizeUtils.formatSize(downloadTask.getDownloadedSize()) + "/" + FileSizeUtils.formatSize(downloadTask.getTotalSize()));
            // The division is done in double, so a zero total does not throw; for example 512
            // bytes of 2048 gives 25.0, which truncates to 25.
            downloadProgressbar.setProgress((int) (downloadTask.getDownloadedSize() * 100d / downloadTask.getTotalSize()));
            boolean running = downloadTask.isRunning();
            int downloadState = downloadTask.getState();
            // 状态5：下载完成
            if (downloadState == DownloadTask.STATE_FINISHED) {
                downloadTextState.setText(mContext.getString(R.string.download_success_txt));

                // A finished row in edit mode shows only the marker, selected if its book ID is in
                // the map; outside edit mode it shows only the open-read control.
                if (editMode) {
                    selectItem.setVisibility(View.VISIBLE);
                    selectItem.setSelected(selectedTasks.containsKey(item.getBookId()));
                    downloadOpenRead.setVisibility(View.GONE);
                    downloadSelected.setVisibility(View.GONE);
                } else {
                    selectItem.setVisibility(View.GONE);
                    downloadOpenRead.setVisibility(View.VISIBLE);
                    downloadSelected.setVisibility(View.GONE);
                }
            } else {
                // Unfinished rows follow the same edit-mode rule, but outside edit mode they show
                // the download control instead of open-read.
                if (editMode) {
                    selectItem.setVisibility(View.VISIBLE);
                    selectItem.setSelected(selectedTasks.containsKey(item.getBookId()));
                    downloadOpenRead.setVisibility(View.GONE);
                    downloadSelected.setVisibility(View.GONE);
                } else {
                    selectItem.setVisibility(View.GONE);
                    downloadOpenRead.setVisibility(View.GONE);
                    downloadSelected.setVisibility(View.VISIBLE);
                }
                // The drawable is set whichever way visibility went above.
                downloadSelected.setImageResource(R.drawable.download_checkbox_bg);

                // The running flag picks both the status text and the checkbox state. The checkbox
                // is selected only when the task is running.
                if (!running) {
                    // 状态6：下载失败
                    if (downloadState == DownloadTask.STATE_FAILED) {
                        downloadTextState.setText(mContext.getString(R.string.download_faild_txt));
                    } else {
                        downloadTextState.setText(mContext.getString(R.string.download_pause_txt));
                    }
                    downloadSelected.setSelected(false);
                } else {
                    downloadTextState.setText(mContext.getString(R.string.download_ding_txt));
                    downloadSelected.setSelected(true);
                }
            }
        } else {
            // With no task the row shows 0/0, an empty status and no controls. The download
            // control is INVISIBLE rather than GONE, so it keeps its layout space.
            downloadTextSize.setText("0/0");
            downloadProgressbar.setProgress(0);
            downloadTextState.setText("");
            downloadSelected.setVisibility(View.INVISIBLE);
            downloadOpenRead.setVisibility(View.GONE);
            selectItem.setVisibility(View.GONE);
        }
        // Registered on every bind, including rows without a task, so taps reach the adapter's
        // item-child click listener.
        holder.addOnClickListener(R.id.item_download_file_download);
    }
}
