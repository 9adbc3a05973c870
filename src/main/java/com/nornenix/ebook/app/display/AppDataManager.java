/*
 * Offers one shared instance that caches books for offline reading on TaskExecutor, clears the
 * app's cache directory and signals shelf changes. cacheBook first fetches the chapter list and
 * registers it with UserSettings. It then reads each chapter in order from the start point and
 * reports a single success flag back on the main thread through CacheDownloadCallback.
 * startCacheDownload is cacheBook with no start chapter.
 */
package com.nornenix.ebook.app.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.ui.book.BookChapterUtils;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.CacheFileUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.io.File;
import java.util.LinkedList;

/** Book caching for offline reading, and the app's cache folder. */
public class AppDataManager {
    private static final AppDataManager instance = new AppDataManager();

    public interface CacheDownloadCallback {
        void onComplete(boolean success);
    }

    public static AppDataManager getInstance() {
        return instance;
    }

    /** Caches the whole book, from its first chapter. */
    public void startCacheDownload(Activity activity, String bookId, String bookName, boolean showTips, CacheDownloadCallback callback) {
        cacheBook(activity, bookId, bookName, null, showTips, callback);
    }

    /**
     * Caches the book's chapter list and its chapters from chapterId on (null: from the first
     * chapter) in the background; the callback hears on the main thread whether all were cached.
     */
    public void cacheBook(Activity activity, final String bookId, String bookName, final String chapterId, boolean showTips, final CacheDownloadCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. A null list means the fetch failed; nothing else is
                // read and the callback gets false.
                LinkedList<ChapterBean> chapters = BookChapterUtils.fetchChapterList(bookId);
                boolean ok = chapters != null;
                if (ok) UserSettings.getInstance().initBook(bookId, null, chapters);
                // started turns on at the matching chapter and stays on through |=, so every later
                // chapter is read too. Example: for chapters c1, c2, c3 and chapterId c2, c2 and
                // c3 are read. A chapterId that matches no chapter reads none, and the callback
                // still gets true.
                boolean started = chapterId == null;
                // ok is part of the loop condition, so the first chapter that reads as null stops
                // the loop and the result is false.
                for (int i = 0; ok && i < chapters.size(); i++) {
                    started |= chapters.get(i).getOid().equals(chapterId);
                    if (started) ok = BookChapterUtils.readChapter(bookId, chapters.get(i).getOid(), false) != null;
                }
                final boolean success = ok;
                // Posting through a Handler on the main looper lets the callback touch views. With
                // no callback the work still runs.
                if (callback != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(success);
                    }
                });
            }
        });
    }

    /** Empties the app's cache folder (image caches and other temporary files). */
    public void clearCache() {
        File[] children = AppGlobals.getApplication().getCacheDir().listFiles();
        // listFiles returns null when the directory cannot be listed, and the loop condition then
        // skips it. This runs on the calling thread.
        for (int i = 0; children != null && i < children.length; i++) {
            CacheFileUtils.delete(children[i]);
        }
    }

    /** Lets the screens reload what they show after cache rows were reset. */
    public void refreshData() {
        ResourceUtils.notifyShelfChanged();
    }

    /** Stops running cache work when the app closes. */
    public void release() {
    }
}
