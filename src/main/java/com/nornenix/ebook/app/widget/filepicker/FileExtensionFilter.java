/*
 * Rejects hidden entries first, folders included. Any remaining folder passes, and a file passes
 * on the first matching extension.
 */
package com.nornenix.ebook.app.widget.filepicker;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts visible folders and files whose extension is in the list (case ignored).
 */
public class FileExtensionFilter implements FileFilter {
    private final String[] extensions;

    public FileExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden()) return false;
        if (file.isDirectory()) return true;
        String name = file.getName().toLowerCase();
        for (String ext : extensions) {
            // The dot prefix means "epub" matches "a.epub" but not "aepub"; an empty list lets
            // only folders through.
            if (name.endsWith("." + ext.toLowerCase())) return true;
        }
        return false;
    }
}
