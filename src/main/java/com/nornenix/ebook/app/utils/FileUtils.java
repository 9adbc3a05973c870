/*
 * Stream helpers for HTTP download, reading text and copying; each opens its own streams and
 * closes them in finally through close().
 */
package com.nornenix.ebook.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /** Downloads url into dest; false on any failure. */
    public static boolean downloadFile(String url, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits 15 seconds to connect and 30 seconds between reads before failing.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns false before the file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates the parent folders so FileOutputStream can create the file.
            dest.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so that a failed download leaves nothing behind.
            dest.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static String readText(File file, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            // The charset is given by name; an unknown name throws and ends in the empty-string
            // return below.
            return new String(bytes.toByteArray(), charset);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file gives "" instead of null.
            return "";
        } finally {
            close(in);
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    static void close(Closeable c) {
        if (c != null) {
            try {
                // Errors on closing are ignored, so close can be called on any stream that may be
                // null in a finally block.
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
