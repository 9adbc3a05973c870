/*
 * Runs LitePal's DataSupport queries over CollectBook, CacheFailedBean and BookMark rows,
 * synchronously on the caller's thread. Every add path looks the book up by collectId first and
 * consults isShelfFull only for a new book, so an existing entry can always be updated, even on a
 * full shelf. Only the full-shelf toast is posted to the main looper, so the check can be made
 * from any thread.
 */
package com.nornenix.ebook.app.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.CacheFailedBean;
import com.nornenix.ebook.app.bean.CollectBook;

import com.nornenix.ebook.app.utils.ResourceUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The bookshelf: CollectBook rows keyed by collectId; a book is on the shelf when its row exists.
 * A trailing showTip flag shows a toast when the shelf is full; the boolean-returning add methods
 * return true when the shelf is full and nothing was added.
 */
public class BookDao {

    /**
     * Counted over all CollectBook rows, local and remote alike; isShelfFull reports full at 200
     * or more.
     */
    public static final int MAX_SHELF_BOOKS = 200;

    /** Pinned books first, then the most recently read. */
    public List<CollectBook> findAllCollectBooks() {
        // Both keys sort descending, so a larger stickTime comes first, and rows with equal
        // stickTime fall back to saveTime.
        return DataSupport.order("stickTime desc, saveTime desc").find(CollectBook.class);
    }

    public List<CollectBook> findLocalBooks() {
        // fileType 0 marks a remote book and any other value a local one, the exact complement of
        // findRemoteBooks.
        return DataSupport.where("fileType != 0").order("saveTime desc").find(CollectBook.class);
    }

    public List<CollectBook> findRemoteBooks() {
        return DataSupport.where("fileType = 0").order("saveTime desc").find(CollectBook.class);
    }

    public CollectBook findCollectBook(String collectId) {
        return DataSupport.where("collectId = ?", collectId).findFirst(CollectBook.class);
    }

    public CollectBook findCollectBookByName(String name, String author) {
        return DataSupport.where("name = ? and author = ?", name, author).findFirst(CollectBook.class);
    }

    /** The chapter the book was last read at, or null when it is not on the shelf. */
    public String findCachedChapter(String bookId) {
        CollectBook book = findCollectBook(bookId);
        return book == null ? null : book.getReadChapterId();
    }

    /** Adds the book unless it is already on the shelf (its progress is kept) or the shelf is full. */
    public void saveBook(Context context, Book book, boolean showTip) {
        // The lookup comes first, so a book already on the shelf neither triggers the full-shelf
        // toast nor loses its reading progress.
        if (findCollectBook(book.getId()) == null && !isShelfFull(context, showTip)) {
            // The new row is built with the book's first chapter id as its starting point.
            ResourceUtils.createCollectBook(book, 0, "", book.getFirstChapterId(), "").save();
        }
    }

    public void addToShelf(Activity activity, Book book, boolean showTip) {
        saveBook(activity, book, showTip);
    }

    /** Checks room for one more book; true = the shelf is full and the book must not be added. */
    public boolean addToShelf(Activity activity, boolean showTip) {
        return isShelfFull(activity, showTip);
    }

    /** Saves a (local) book, replacing a row with the same id; true = the shelf is full. */
    public boolean addBook(Activity activity, CollectBook book) {
        CollectBook old = findCollectBook(book.getCollectId());
        // Replacing an existing row needs no extra room, so fullness is checked only for a new id.
        if (old == null && isShelfFull(activity, true)) {
            return true;
        }
        // Delete then save keeps a single row per collectId instead of adding a duplicate.
        if (old != null) {
            old.delete();
        }
        book.save();
        return false;
    }

    /** Records the reading position, adding the book first when it is not on the shelf. */
    public void saveToShelf(Activity activity, Book book, String chapterId, String chapterName, int page, boolean showTip) {
        CollectBook collectBook = findCollectBook(book.getId());
        if (collectBook == null) {
            // Only a book not yet on the shelf can be refused; an existing one always has its
            // position updated.
            if (isShelfFull(activity, showTip)) {
                return;
            }
            collectBook = ResourceUtils.createCollectBook(book, 0, "", book.getFirstChapterId(), "");
        }
        collectBook.setReadChapterId(chapterId);
        collectBook.setReadChapterName(chapterName);
        collectBook.setReadPage(page);
        // Current epoch milliseconds stored as a string; the shelf lists order by it, so the book
        // moves to the top of the recently read ones.
        collectBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
        collectBook.save();
    }

    public void removeFromShelf(Activity activity, String bookId) {
        DataSupport.deleteAll(CollectBook.class, "collectId = ?", bookId);
    }

    public boolean isShelfFull(final Context context, boolean showTip) {
        // Counts every row: with 199 stored there is room for one more, and with 200 the shelf is
        // full.
        boolean full = DataSupport.findAll(CollectBook.class).size() >= MAX_SHELF_BOOKS;
        if (full && showTip) {
            // Posting to the main looper lets the toast show even when the check runs on a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "The bookshelf is full (" + MAX_SHELF_BOOKS + " books)", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return full;
    }

    /** Takes the books off the shelf; true when at least one was removed. */
    public boolean deleteBooks(Context context, String[] ids) {
        int count = 0;
        for (String id : ids) {
            // deleteAll returns the number of rows removed, and an id with no row adds 0; for
            // example, two ids of which only one exists give 1 and true.
            count += DataSupport.deleteAll(CollectBook.class, "collectId = ?", id);
        }
        return count > 0;
    }

    /** Drops the book's failed-cache records, which a refresh of its chapters makes stale. */
    public void deleteBook(Context context, String collectId) {
        DataSupport.deleteAll(CacheFailedBean.class, "novelId = ?", collectId);
    }

    /** Drops what else is kept for the books: failed-cache records and bookmarks. */
    public void deleteBookRecords(String[] ids) {
        for (String id : ids) {
            // A null context is fine here because deleteBook does not use it.
            deleteBook(null, id);
            DataSupport.deleteAll(BookMark.class, "novelId = ?", id);
        }
    }
}
