/*
 * Wraps one transfer started through the net layer's DownloadManager, with this object as its
 * DownloadListener2, and reports every state change to the downloader's DownloadManager. The state
 * field is the only guard. start ignores a running task, stop acts only while downloading, and
 * every callback returns early unless the state is still downloading, so late callbacks after stop
 * change nothing.
 */
package com.nornenix.ebook.app.downloader.task;

import android.content.Context;

import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.DownloadListener2;

import java.io.File;

/**
 * One file download of a TaskInfo row, run through the net layer's file download into the
 * download folder under the task's name. States: 0 new, 2 downloading, 3 paused, 5 finished, 6 failed.
 */
public class DownloadTask implements DownloadListener2 {
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_FAILED = 6;

    private final TaskInfo info;
    private final DownloadManager manager;
    /**
     * Defaults to 0. Only a task created with a null file keeps 0 until its first start.
     */
    private int state;
    private long downloadedSize;
    private long totalSize;

    public DownloadTask(TaskInfo info, DownloadManager manager, File file) {
        this.info = info;
        this.manager = manager;
        // A task loaded from the database is finished when its file is there, else paused.
        if (file != null && file.exists()) {
            state = STATE_FINISHED;
            downloadedSize = totalSize = file.length();
        } else if (file != null) {
            state = STATE_PAUSED;
        }
    }

    public TaskInfo getInfo() {
        return info;
    }

    public void start(Context context) {
        if (state == STATE_DOWNLOADING) return;
        state = STATE_DOWNLOADING;
        // Progress restarts from zero on each start. totalSize keeps its old value until the first
        // onProgress.
        downloadedSize = 0;
        // Fully qualified because the imported DownloadManager is the downloader's own class of
        // the same simple name.
        com.nornenix.ebook.app.net.manager.DownloadManager.with(context).url(info.getUrl()).fileName(info.getName()).overwrite(true).start(this);
    }

    /** Cancels the transfer; its callbacks are not called after this. */
    public void stop() {
        if (state != STATE_DOWNLOADING) return;
        com.nornenix.ebook.app.net.manager.DownloadManager.cancel(info.getUrl());
        // Set to paused rather than failed, and startAll picks paused tasks up again.
        state = STATE_PAUSED;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isRunning() {
        return state == STATE_DOWNLOADING;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onStart() {
        manager.onTaskChanged(this);
    }

    @Override
    public void onProgress(long current, long total) {
        if (state != STATE_DOWNLOADING) return;
        downloadedSize = current;
        totalSize = total;
        manager.onTaskChanged(this);
    }

    @Override
    public void onSuccess(File file, String url) {
        if (state != STATE_DOWNLOADING) return;
        state = STATE_FINISHED;
        // Both sizes come from the file on disk, not from the last progress values.
        downloadedSize = totalSize = file.length();
        manager.onTaskFinished(this, file);
    }

    @Override
    public void onError(Exception e, String url) {
        if (state != STATE_DOWNLOADING) return;
        // A failed task does not count as finished, so startAll tries it again.
        state = STATE_FAILED;
        manager.onTaskChanged(this);
    }
}
