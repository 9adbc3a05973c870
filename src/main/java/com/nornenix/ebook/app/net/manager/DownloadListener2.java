/*
 * Callbacks arrive as onStart, then zero or more onProgress, then at most one of onSuccess or
 * onError; a cancelled download gets neither.
 */
package com.nornenix.ebook.app.net.manager;

import java.io.File;

/**
 * Progress of a DownloadManager file download, delivered on the main thread; url is the download's URL.
 */
public interface DownloadListener2 {
    void onStart();

    void onProgress(long current, long total);

    void onSuccess(File file, String url);

    void onError(Exception e, String url);
}
