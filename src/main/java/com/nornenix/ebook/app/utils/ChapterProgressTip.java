/*
 * Turns a chapter jump into one toast line.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;

import com.nornenix.ebook.app.utils.toast.ToastUtils;

/**
 * Shows the chapter that was jumped to and its position, e.g. "Chapter 5  5/120".
 */
public class ChapterProgressTip {

    public static void show(Activity activity, String chapterName, String progressText) {
        // The name and progress are joined with two spaces and shown through ToastUtils; the
        // activity argument plays no part in the text.
        ToastUtils.show(chapterName + "  " + progressText);
    }
}
