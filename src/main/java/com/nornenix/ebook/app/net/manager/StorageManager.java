/*
 * Resolves the app's storage folders. Every call recomputes the root from the application context,
 * so no path is cached between calls. The download, zip and unzip getters each create their folder
 * on demand before returning it. Callers can therefore write into the returned folder without a
 * separate setup step.
 */
package com.nornenix.ebook.app.net.manager;

import android.content.Context;
import android.os.Environment;

import com.nornenix.ebook.app.app.AppGlobals;

import java.io.File;

/**
 * The app's folders: root (app-specific external storage, else internal), with download, zip and unzip below it.
 */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    public String getRootDir() {
        Context context = AppGlobals.getApplication();
        // getExternalFilesDir returns null when external storage is not available, and in that
        // case the internal files folder is the root.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public File getDownloadDir() {
        return subDir("download");
    }

    public File getZipDir() {
        return subDir("zip");
    }

    public File getUnzipDir() {
        return subDir("unzip");
    }

    private File subDir(String name) {
        File dir = new File(getRootDir(), name);
        // The mkdirs result is ignored: it is false both when the folder already exists and when
        // creation fails, so callers still get the File either way.
        dir.mkdirs();
        return dir;
    }
}
