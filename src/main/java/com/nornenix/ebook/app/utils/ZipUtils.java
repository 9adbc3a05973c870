/*
 * Extracts a zip archive entry by entry into a directory and reports success as a boolean. Entry
 * names are decoded with a caller-chosen charset, so archives whose names are not UTF-8 still map
 * to readable file names.
 */
package com.nornenix.ebook.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of zip into destDir. Entry names are read in charsetName (null: UTF-8).
     * False on any failure.
     */
    public static boolean unzip(File zip, File destDir, String charsetName) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip), Charset.forName(charsetName == null ? "UTF-8" : charsetName));
            // The trailing separator keeps a sibling such as "/data/books2" from passing a prefix
            // check meant for "/data/books".
            String root = destDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // An entry that resolves outside destDir, such as "../x", stops the whole
                // extraction with false. Files already written are left in place.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive need not list directory
                // entries before the files inside them.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    FileUtils.copy(in, os);
                } finally {
                    // Each output file is closed even when copying fails. The zip stream itself is
                    // handed to FileUtils.close once, in the outer finally.
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.close(in);
        }
    }
}
