/*
 * Sorts any folder before any file, then compares names case-insensitively, so folder "B" comes
 * before "a.txt".
 */
package com.nornenix.ebook.app.widget.filepicker;

import java.io.File;
import java.util.Comparator;

/**
 * Folders first, then by name, case ignored.
 */
public class FileNameComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
