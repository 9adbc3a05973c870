/*
 * Most members read or write one SpUtils key, with the default given in the call. The chapter list
 * is held for one book at a time: getChapterBean loads it from disk whenever asked about another
 * book, initBook replaces it and release drops it. Chapter-list access is synchronized because
 * ReadPageFactory calls it from TaskExecutor threads as well as the UI thread. Chapter names fall
 * back to per-chapter keys written by addCachedChapter, and bookmarks are LitePal rows.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.SpUtils;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader and user preferences (kept in SpUtils), and the chapter list of the book being read
 * (kept in memory and in <cache>/<bookId>/chapters).
 */
public class UserSettings {
    private static final UserSettings instance = new UserSettings();

    private Book currentBook;
    /**
     * The book whose list chapters holds; it may be set while chapters is null when no list file
     * exists.
     */
    private String bookId;
    /**
     * Null when no list was saved for bookId or reading it failed.
     */
    private List<ChapterBean> chapters;

    public static UserSettings getInstance() {
        return instance;
    }

    private static SpUtils sp() {
        return SpUtils.getInstance();
    }

    /** 0 horizontal paging, 1 vertical scrolling, 2 page curl. */
    public int getPageMode() {
        return sp().getInt("SP_READ_PAGE_MODE_KEY", 0);
    }

    public void setPageMode(int mode) {
        sp().putInt("SP_READ_PAGE_MODE_KEY", mode);
    }

    public int getAutoReadMode() {
        return sp().getInt("SP_AUTO_READ_MODE_KEY", 0);
    }

    public int getScrollMode() {
        return sp().getInt("SP_AUTO_SCROLL_MODE_KEY", 0);
    }

    /** 1 (slowest) to 12; 7 scrolls a page in 30 s. */
    public int getScrollSpeed() {
        return sp().getInt("SP_AUTO_SCROLL_SPEED_KEY", 7);
    }

    public boolean isFullscreenMode() {
        return sp().getBoolean("SP_FULLSCREEN_MODE_KEY", false);
    }

    public void setFullscreenMode(boolean on) {
        sp().putBoolean("SP_FULLSCREEN_MODE_KEY", on);
    }

    /** Every tap off the centre turns forward. */
    public boolean isFullscreenClickNext() {
        return sp().getBoolean("SP_FULLSCREEN_CLICK_NEXT_KEY", false);
    }

    public void setFullscreenClickNext(boolean on) {
        sp().putBoolean("SP_FULLSCREEN_CLICK_NEXT_KEY", on);
    }

    /** The volume keys turn pages. */
    public boolean isFlipPage() {
        return sp().getBoolean("SP_VOLUME_FLIP_PAGE_KEY", true);
    }

    public void setFlipPage(boolean on) {
        sp().putBoolean("SP_VOLUME_FLIP_PAGE_KEY", on);
    }

    /** Screen close mode 0 to 4: system, 3, 5 or 10 minutes awake, always awake. */
    public int getCloseMode() {
        return sp().getInt("SP_SCREEN_CLOSE_MODE_KEY", 0);
    }

    public void setCloseMode(int mode) {
        sp().putInt("SP_SCREEN_CLOSE_MODE_KEY", mode);
    }

    /** Portrait reading; swipe-back is allowed only then, landscape is forced otherwise. */
    public boolean isPortrait() {
        return sp().getBoolean("SP_READ_PORTRAIT_KEY", true);
    }

    public void setPortrait(boolean portrait) {
        sp().putBoolean("SP_READ_PORTRAIT_KEY", portrait);
    }

    public boolean isNightMode() {
        return sp().getBoolean("nightMode", false);
    }

    public void setNightMode(boolean night) {
        sp().putBoolean("nightMode", night);
    }

    public String getBackgroundColorHex() {
        return sp().getString("SP_READ_BG_COLOR_KEY", "#E8D8B7");
    }

    public void setBackgroundColorHex(String hex) {
        sp().putString("SP_READ_BG_COLOR_KEY", hex);
    }

    /** The reader font file; empty for the system font. ThemeManager.setFontPath stores it. */
    public String getFontPath() {
        return sp().getString(ThemeManager.FONT_PATH_KEY, "");
    }

    /** No conversion table is bundled, so text is shown as it is stored. */
    public String convertText(String text) {
        return text;
    }

    public boolean isMale() {
        return sp().getBoolean("SP_USER_MALE_KEY", true);
    }

    public void setMale(boolean male) {
        sp().putBoolean("SP_USER_MALE_KEY", male);
    }

    /** 0 and 1 are grid modes, 2 and 3 list modes. */
    public int getShelfMode() {
        return sp().getInt("SP_SHELF_MODE_KEY", 0);
    }

    public void setShelfMode(int mode) {
        sp().putInt("SP_SHELF_MODE_KEY", mode);
    }

    public void setCurrentBook(Book book) {
        currentBook = book;
    }

    /**
     * Makes bookId the book being read. A non-null chapter list replaces the saved one; with null
     * the saved list is loaded.
     */
    public synchronized void initBook(String bookId, String chapterId, LinkedList<ChapterBean> chapterList) {
        // bookId is taken even when loading gives null; getChapterBean then tries the file again
        // because chapters is null.
        this.bookId = bookId;
        if (chapterList != null) {
            chapters = chapterList;
            // A failed write is only printed; the list stays in memory for this session.
            saveChapters(bookId, chapterList);
        } else {
            chapters = loadChapters(bookId);
        }
    }

    /** True once the book's chapter list has been saved. */
    public boolean isBookSaved(String bookId) {
        // Only checks that the file exists, not that it can be read.
        return chapterListFile(bookId).exists();
    }

    public synchronized ChapterBean getChapterBean(String bookId, String chapterId) {
        // Reloads from disk on a book change or while no list is held, so calls alternating
        // between two books read the file each time.
        if (!TextUtils.equals(bookId, this.bookId) || chapters == null) {
            this.bookId = bookId;
            chapters = loadChapters(bookId);
        }
        if (chapters != null && chapterId != null) {
            for (ChapterBean chapter : chapters) {
                // Matched by getOid; the first match is returned, and a null chapterId always
                // gives null.
                if (chapterId.equals(chapter.getOid())) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /** The chapter's name from the chapter list, else the name recorded by addCachedChapter, else "". */
    public String getChapterName(String bookId, String chapterId) {
        ChapterBean chapter = getChapterBean(bookId, chapterId);
        if (chapter != null && chapter.getName() != null) {
            return chapter.getName();
        }
        // Per book and chapter key; "" when neither source knows the chapter.
        return sp().getString("SP_CHAPTER_NAME_KEY#" + bookId + "#" + chapterId, "");
    }

    /** Records a chapter the server reported for a shelf book, so its name is known before its list is. */
    public void addCachedChapter(String bookId, String chapterId, String title, int position, String lastChapterId) {
        // Only the title is stored, under the key getChapterName reads.
        sp().putString("SP_CHAPTER_NAME_KEY#" + bookId + "#" + chapterId, title);
    }

    /** The text of the chapter of the book being read is on disk. */
    public boolean isChapterCached(String chapterId) {
        // Uses the held book's id, which is null after release.
        return BookChapterUtils.isChapterCached(bookId, chapterId);
    }

    /** The chapter's file exists; with requireContent it must not be empty either. */
    public boolean isChapterDownloaded(String bookId, String chapterId, boolean requireContent) {
        File file = BookChapterUtils.chapterFile(bookId, chapterId);
        // isFile rejects a directory; without requireContent an empty file still counts.
        return file.isFile() && (!requireContent || file.length() > 0);
    }

    /** A chapter missing from the list is still loading: page settings wait until it is there. */
    public boolean isChapterLocked(ChapterBean chapter, boolean showTip) {
        return chapter == null;
    }

    public boolean isChapterReported(String bookId, String chapterId) {
        // Defaults to false; setChapterReported only ever sets it to true.
        return sp().getBoolean("SP_CHAPTER_REPORTED_KEY#" + bookId + "#" + chapterId, false);
    }

    public void setChapterReported(String bookId, String chapterId) {
        sp().putBoolean("SP_CHAPTER_REPORTED_KEY#" + bookId + "#" + chapterId, true);
    }

    public void addBookmark(Context context, String bookId, String chapterId, String chapterName, String summary, int page) {
        // One bookmark per book, chapter and page; the page is stored as a string, and
        // isBookmarked compares it the same way.
        if (isBookmarked(bookId, chapterId, page)) {
            return;
        }
        BookMark mark = new BookMark();
        mark.setNovelId(bookId);
        mark.setChapterId(chapterId);
        mark.setName(chapterName);
        mark.setContent(summary);
        mark.setReadPage(String.valueOf(page));
        // Save time in milliseconds, as a string.
        mark.setSaveTime(String.valueOf(System.currentTimeMillis()));
        mark.save();
    }

    public boolean isBookmarked(String bookId, String chapterId, int page) {
        return DataSupport.where("novelId = ? and chapterId = ? and readPage = ?", bookId, chapterId, String.valueOf(page)).count(BookMark.class) > 0;
    }

    /** The reader keeps no speech state here; TtsEngine holds it. */
    public void clearSpeechFlags() {
    }

    /** Drops the book being read when the reader closes. */
    public synchronized void release() {
        // After this the next getChapterBean loads the list from disk again.
        bookId = null;
        chapters = null;
    }

    private static File chapterListFile(String bookId) {
        return new File(FilePathUtils.getBookCachePath() + "/" + bookId, "chapters");
    }

    private static void saveChapters(String bookId, List<ChapterBean> list) {
        File file = chapterListFile(bookId);
        // The list is copied into a new LinkedList before writing, so the file always holds a
        // LinkedList, whatever list type was passed.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new LinkedList<>(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ChapterBean> loadChapters(String bookId) {
        File file = chapterListFile(bookId);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any read or cast failure is printed and treated like a missing file.
            return (List<ChapterBean>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
