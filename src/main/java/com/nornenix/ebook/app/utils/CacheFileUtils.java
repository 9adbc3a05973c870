/*
 * Finds each collected book's folder under FilePathUtils.getBookCachePath() by its collect id,
 * then sums the bytes in it or deletes it by walking the folder recursively.
 */
package com.nornenix.ebook.app.utils;

import java.io.File;

/**
 * The chapter files a collected book keeps on disk.
 */
public class CacheFileUtils {

    public static long getCacheSize(String collectId) {
        return size(new File(FilePathUtils.getBookCachePath(), collectId));
    }

    public static void deleteCache(String collectId) {
        delete(new File(FilePathUtils.getBookCachePath(), collectId));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, so a file gives its length and a
        // missing path gives 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed first because File.delete fails on a folder that is not
                // empty; failures are not reported.
                delete(child);
            }
        }
        file.delete();
    }
}
