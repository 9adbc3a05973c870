package com.nornenix.ebook.app.display;

import android.app.Activity;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.utils.CacheFileUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.io.File;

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
     * Caches the book from chapterId on (null: from the first chapter). Chapter caching is not
     * here yet: nothing is cached and the callback is told so.
     */
    public void cacheBook(Activity activity, String bookId, String bookName, String chapterId, boolean showTips, CacheDownloadCallback callback) {
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    /** Empties the app's cache folder (image caches and other temporary files). */
    public void clearCache() {
        File[] children = AppGlobals.getApplication().getCacheDir().listFiles();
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
