/*
 * Keeps laid-out chapter pages in memory, in a ConcurrentHashMap keyed by chapter id.
 * putChapterPages fills it from within the package, and other code reads it by page number. Page
 * text is built by trimming each line and joining the lines with single spaces; the bookmark
 * summary cuts that text to 60 characters. isContentLine is the static filter the chapter fetcher
 * uses to drop blank lines and lines holding a web address.
 */
package com.nornenix.ebook.app.ui.book;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The pages of the chapters laid out so far, by chapter id. A page is a Vector of its lines; pages
 * are numbered from 1.
 */
public class BookCache {
    private static final Pattern JUNK = Pattern.compile("(?i).*(https?://|www\\.).*");
    /**
     * ConcurrentHashMap throws on a null key, which is why the readers below check the chapter id
     * for null first.
     */
    private final Map<String, List<Vector>> pages = new ConcurrentHashMap<>();

    /** A line worth keeping from fetched chapter text: not blank and no site address. */
    public static boolean isContentLine(String line) {
        return line != null && !line.trim().isEmpty() && !JUNK.matcher(line).matches();
    }

    public List<Vector> getChapterPages(String chapterId) {
        return chapterId == null ? null : pages.get(chapterId);
    }

    void putChapterPages(String chapterId, List<Vector> chapterPages) {
        pages.put(chapterId, chapterPages);
    }

    /** The number of the chapter's last page; 0 when it is not laid out. */
    public int getLastPageIndex(String chapterId) {
        List<Vector> list = getChapterPages(chapterId);
        return list == null ? 0 : list.size();
    }

    /** The page's text with its lines joined; page 0 means page 1, "" when there is no such page. */
    String getPageText(String chapterId, int page) {
        List<Vector> list = getChapterPages(chapterId);
        // Maps page numbers to list indexes: page 1 or 0 gives index 0, page 3 gives index 2, and
        // a negative page also gives 0.
        int index = Math.max(page, 1) - 1;
        // A page past the last one, or a chapter not laid out, yields "".
        if (list == null || index >= list.size()) return "";
        StringBuilder sb = new StringBuilder();
        for (Object line : list.get(index)) {
            // The space goes in only once text exists, so the lines "  a " and "b" join to "a b".
            sb.append(sb.length() > 0 ? " " : "").append(line.toString().trim());
        }
        return sb.toString();
    }

    /** The start of the page's text, as shown in the bookmark list. */
    public String getBookmarkSummary(String chapterId, int page) {
        String text = getPageText(chapterId, page);
        // Texts of 60 characters or fewer come back whole; a 100-character text is cut to its
        // first 60.
        return TextUtils.isEmpty(text) || text.length() <= 60 ? text : text.substring(0, 60);
    }

    public void removeChapter(String chapterId) {
        if (chapterId != null) pages.remove(chapterId);
    }

    public void clear() {
        pages.clear();
    }
}
