/*
 * A started, unbound Service whose onStartCommand does nothing. The download manager starts it
 * while a task runs and stops it when none does. Its static methods hold one lazily created
 * manager and forward calls to it. addLocalBook turns a file into a shelf entry through BookDao
 * and ResourceUtils and is used for finished downloads.
 */
package com.nornenix.ebook.app.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.io.File;

/**
 * Keeps the app alive while TXT downloads run (the manager starts and stops it), and the static
 * entry points of the download feature.
 */
public class DownloadService extends Service {
    private static DownloadManager downloadManager;

    /**
     * synchronized so that two threads asking at once still share one manager. The first caller's
     * context is the one passed in.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }

    private static DownloadManager manager() {
        // Uses the application context, so these static calls need no Activity.
        return getDownloadManager(AppGlobals.getApplication());
    }

    public static boolean addTask(TaskInfo info) {
        return manager().addTask(info);
    }

    public static void startDownload(TaskInfo info) {
        manager().startDownload(info);
    }

    public static void startAll() {
        manager().startAll();
    }

    public static void stopAll() {
        manager().stopAll();
    }

    public static void removeAll() {
        manager().removeAll();
    }

    /**
     * Puts a local txt file on the shelf (id = hash of its path, as imports do) unless it is there
     * or the shelf is full. Returns the shelf id, null when it was not added.
     */
    public static String addLocalBook(Context context, File file) {
        // The same path always gives the same id, so adding a file twice returns the existing id
        // without a second shelf row.
        String id = String.valueOf(file.getPath().hashCode());
        BookDao bookDao = new BookDao();
        if (bookDao.findCollectBook(id) == null) {
            // A full shelf blocks only new entries; a book already on the shelf still returns its
            // id.
            if (bookDao.isShelfFull(context, true)) return null;
            ResourceUtils.createLocalBook(id, file.getName(), file.getAbsolutePath(), 1);
        }
        return id;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NOT_STICKY: if the system kills the process, the service is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
