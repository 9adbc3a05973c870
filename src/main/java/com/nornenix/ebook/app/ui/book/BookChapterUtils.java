/*
 * Maps a book id and chapter id to a text file under the cache path and reads that file when it is
 * non-empty. For an online book, a miss triggers a fetch from the chapter API, a clean-up pass
 * over the lines and a write to the same file, so the next read comes from disk. A local book
 * never fetches: a chapter not yet split out of the book file yields null. The chapter list is
 * fetched separately and parsed by Gson into a LinkedList.
 */
package com.nornenix.ebook.app.ui.book;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;

/**
 * Chapter files on disk: <cache path>/<bookId>/1/<chapter oid>.txt, one paragraph a line, each
 * indented by eight spaces. Online chapters are fetched from the book API and written there.
 */
public class BookChapterUtils {

    static File chapterFile(String bookId, String chapterId) {
        // The "1" subfolder is fixed, so every chapter of a book lands in the same directory.
        return new File(FilePathUtils.getBookCachePath() + "/" + bookId + "/1", chapterId + ".txt");
    }

    public static boolean isChapterCached(String bookId, String chapterId) {
        File file = chapterFile(bookId, chapterId);
        // A zero-length file counts as not cached. A chapter whose lines were all filtered out is
        // written empty and will be fetched again on the next read.
        return file.isFile() && file.length() > 0;
    }

    public static boolean deleteChapterFile(String bookId, String chapterId) {
        // File.delete returns false when the file does not exist, so callers may get false for a
        // chapter that was never cached.
        return chapterFile(bookId, chapterId).delete();
    }

    /** Drops the chapter's file, so the next read fetches it again. */
    public static void clearChapterCache(String bookId, String chapterId) {
        deleteChapterFile(bookId, chapterId);
    }

    /** A local book's chapter has been split out of the book file. */
    public static boolean hasParsedChapter(String bookId, String chapterId) {
        return isChapterCached(bookId, chapterId);
    }

    /** The chapter's text: from its file, else (online books) fetched and saved; null on failure. */
    public static String readChapter(String bookId, String chapterId, boolean localBook) {
        File file = chapterFile(bookId, chapterId);
        if (isChapterCached(bookId, chapterId)) {
            return FileUtils.readText(file, "UTF-8");
        }
        if (localBook) return null;
        JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookChapterUrl(bookId, chapterId));
        JSONObject data = json == null ? null : json.optJSONObject("data");
        // Without a "data" object nothing is written, so a later read tries the network again.
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        // The \r\n branch comes first, so a CRLF pair counts as one break. A missing "content"
        // gives "", which splits into one blank line that the filter drops.
        for (String line : data.optString("content").split("\r\n|\n|\r")) {
            if (BookCache.isContentLine(line)) {
                // Each kept line is trimmed and given eight leading spaces, and lines are joined
                // with CRLF. For example, "  Hello " is stored as "        Hello".
                sb.append(sb.length() > 0 ? "\r\n" : "").append("        ").append(line.trim());
            }
        }
        // The same file that isChapterCached checks is written, so the next read skips the network
        // as long as the text is non-empty.
        FileSizeUtils.writeFile(file.getParent(), file.getName(), sb.toString());
        return sb.toString();
    }

    /** The book's chapter list from the book URL, whose "data" holds ChapterBean fields; null on failure. */
    public static LinkedList<ChapterBean> fetchChapterList(String bookId) {
        JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookUrl(bookId));
        JSONArray data = json == null ? null : json.optJSONArray("data");
        if (data == null) return null;
        // The anonymous TypeToken subclass keeps the LinkedList<ChapterBean> type, so Gson builds
        // ChapterBean items rather than plain maps.
        return new Gson().fromJson(data.toString(), new TypeToken<LinkedList<ChapterBean>>() {
        }.getType());
    }
}
