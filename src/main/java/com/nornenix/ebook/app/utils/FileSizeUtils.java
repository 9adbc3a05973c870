/*
 * Formats byte counts for display and writes text files as UTF-8.
 */
package com.nornenix.ebook.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileSizeUtils {

    /** e.g. 512B, 1.5KB, 1.0MB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or units run out: 1536 gives 1.5KB,
        // 1048576 gives 1.0MB, and anything past TB stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US fixes the decimal point, so a comma locale still shows 1.5KB and not 1,5KB.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Writes the text as UTF-8 to dir/fileName, creating the directory. */
    public static void writeFile(String dir, String fileName, String content) {
        File folder = new File(dir);
        folder.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            // Any failure is only printed, so callers cannot tell that the write did not happen.
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(out);
        }
    }
}
