/*
 * Finds the root folder for cached chapter files.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;

import com.nornenix.ebook.app.app.AppGlobals;

import java.io.File;

public class FilePathUtils {

    /** Root of the chapter files: <path>/<bookId>/1/<chapter oid>.txt. */
    public static String getBookCachePath() {
        Context context = AppGlobals.getApplication();
        // getExternalFilesDir returns null when external storage is unavailable, and then
        // app-internal storage is used.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // Only the path is built; the folder is not created here.
        return new File(root, "book").getAbsolutePath();
    }
}
