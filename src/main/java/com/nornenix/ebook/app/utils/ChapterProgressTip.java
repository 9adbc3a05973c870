package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the chapter that was jumped to and its position, e.g. "Chapter 5  5/120".
 */
public class ChapterProgressTip {
    private static Toast toast;

    public static void show(Activity activity, String chapterName, String progressText) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity.getApplicationContext(), chapterName + "  " + progressText, Toast.LENGTH_SHORT);
        toast.show();
    }
}
