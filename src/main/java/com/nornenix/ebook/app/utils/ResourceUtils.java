/*
 * Resolves strings, colours and drawable ids through a stored application context. It also turns
 * typed text into a web address or search address, hands non-web links to other apps, builds shelf
 * entries for server and local books, routes comment openings by the configured comment type, and
 * posts shelf refresh events. Resource lookups go through ctx(), which uses the context stored by
 * init and otherwise the application from AppGlobals, so calls made before init still resolve.
 * Shelf changes travel only as EventMessage posts on the default EventBus with the REFRESH_SHELF
 * action, which subscribers filter on.
 */
package com.nornenix.ebook.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.CommentActivity;
import com.nornenix.ebook.app.ui.activity.CommentWebActivity;
import com.nornenix.ebook.app.utils.date.DateUtils2;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;

/**
 * String and colour access through the application context, plus URL, file-type, shelf and comment helpers.
 */
public class ResourceUtils {
    /** Event action that makes the shelf reload its books. */
    public static final String REFRESH_SHELF = "refresh_shelf_book";
    /** Set once the ad configuration has been requested. */
    public static boolean configRequested;
    /**
     * Holds only an application context, never an Activity, because init unwraps whatever context
     * it is given.
     */
    private static Context context;
    /**
     * Only read and written through isShelfEmptyChecked and setShelfEmptyChecked; nothing here
     * resets it.
     */
    private static boolean shelfEmptyChecked;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static Context ctx() {
        return context != null ? context : AppGlobals.getApplication();
    }

    /** Runs after books were imported: the shelf reloads them. */
    public static void release() {
        // Posts the refresh with data false, the same as notifyShelfChanged().
        notifyShelfChanged();
    }

    public static String getString(int resId) {
        return ctx().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return ctx().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ctx(), resId);
    }

    /** A drawable's id by name, 0 when there is none. */
    public static int getResourceId(String drawableName) {
        // getIdentifier searches only the app's own package and only the drawable type, so a name
        // of another type or package gives 0.
        return ctx().getResources().getIdentifier(drawableName, "drawable", ctx().getPackageName());
    }

    public static boolean isTxtFile(String name) {
        // Everything from the first "?" on is cut off and case is ignored. So "Book.TXT?x=1"
        // counts as a text file, while "book.txt.bak" does not.
        return name != null && name.toLowerCase().split("\\?")[0].endsWith(".txt");
    }

    public static boolean isZipFile(String name) {
        // Same rule as isTxtFile, but for ".zip".
        return name != null && name.toLowerCase().split("\\?")[0].endsWith(".zip");
    }

    public static boolean isUrl(String text) {
        // Any text containing "://" passes, whatever its scheme. Otherwise the platform
        // web-address pattern decides, so "example.com" passes and "two words" does not.
        return text != null && (text.contains("://") || Patterns.WEB_URL.matcher(text).matches());
    }

    /** A URL is opened as it is, other text is searched for. */
    public static String toUrl(String text) {
        return isUrl(text) ? fixUrl(text) : buildSearchUrl(text);
    }

    /** Adds "http://" to an address without a scheme. */
    public static String fixUrl(String url) {
        // Null or empty input is returned unchanged, as are addresses that already carry "://" and
        // about: or javascript: addresses.
        if (TextUtils.isEmpty(url) || url.contains("://") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return url;
        }
        return "http://" + url;
    }

    public static String buildSearchUrl(String keyword) {
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters. Any exception
            // falls back to appending the keyword unencoded.
            return "https://www.bing.com/search?q=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            return "https://www.bing.com/search?q=" + keyword;
        }
    }

    /** Links of schemes other than web ones are handed to the app that handles them; true when it is such a link. */
    public static boolean handleSchemeUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lower-casing makes the scheme check case-insensitive; the original url is still what
        // gets opened.
        String lower = url.toLowerCase();
        // Web, file, about, javascript and data addresses are left to the caller, which loads them
        // itself.
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true even when no app accepted the link, so the caller treats the link as
        // handled either way and does not load it.
        return true;
    }

    /** A shelf entry for a server book. */
    public static CollectBook createCollectBook(Book book, int readPage, String loginName, String firstChapterId, String readChapterId) {
        CollectBook collectBook = new CollectBook();
        collectBook.setCollectId(book.getId());
        collectBook.setName(book.getName());
        collectBook.setIcon(book.getImg());
        collectBook.setAuthor(book.getAuthor());
        collectBook.setDesc(book.getDesc());
        collectBook.setBookType(book.getCName());
        collectBook.setLoginName(loginName);
        collectBook.setFirstChapterId(firstChapterId);
        collectBook.setReadChapterId(readChapterId);
        collectBook.setReadChapterName("");
        collectBook.setReadPage(readPage);
        collectBook.setLastCapterId(book.getLastChapterId());
        collectBook.setLastCapterName(book.getLastChapter());
        // The book's last time is preferred; its update time is used only when the last time is
        // null or empty.
        collectBook.setLastUpdateTime(TextUtils.isEmpty(book.getLastTime()) ? book.getUpdateTime() : book.getLastTime());
        // The save time is stored as epoch milliseconds in text form.
        collectBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
        collectBook.setStickTime("");
        return collectBook;
    }

    /** Saves a shelf entry for a local text file; the icon field holds the file path. */
    public static CollectBook createLocalBook(String id, String name, String path, int readPage) {
        CollectBook collectBook = new CollectBook();
        int dot = name.lastIndexOf('.');
        collectBook.setCollectId(id);
        // Only the last extension is stripped, and a leading dot is kept: "novel.txt" gives
        // "novel", while ".txt" stays ".txt".
        collectBook.setName(dot > 0 ? name.substring(0, dot) : name);
        collectBook.setIcon(path);
        collectBook.setReadChapterId("");
        collectBook.setReadChapterName("");
        collectBook.setReadPage(readPage);
        collectBook.setLastCapterId("");
        collectBook.setLastCapterName("");
        collectBook.setFirstChapterId("0");
        // This holds only the clock time, such as "09:05", not a date.
        collectBook.setLastUpdateTime(DateUtils2.getCurrentTime());
        collectBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
        collectBook.setStickTime("");
        collectBook.setAuthor("");
        collectBook.setDesc("");
        collectBook.setBookType("");
        collectBook.setLoginName("");
        collectBook.setFileType(1);
        // The entry is saved before it is returned, unlike in createCollectBook, which only builds
        // the object.
        collectBook.save();
        return collectBook;
    }

    /**
     * Opens the comments of a book or book list in the comment system the settings select: Changyan
     * (type 3) in CommentActivity, livere or disqus in CommentWebActivity at the page address ("url")
     * of the selected system's settings, followed by the id.
     */
    public static void openComment(Context context, String targetId, String title) {
        AdConfig config = AdConfig.getInstance();
        // Type 3 opens the native comment screen with the raw id. Every other value opens a web
        // page instead.
        if (config.getCommentType() == 3) {
            CommentActivity.start(context, targetId, title);
        } else {
            // The id is appended to the configured url as is, with no separator or encoding, so
            // the url must end exactly where the id belongs.
            CommentWebActivity.launch(context, title, config.getComment().optString("url") + targetId);
        }
    }

    public static void openCommentList(Context context, String targetId, String title) {
        // Behaves exactly like openComment.
        openComment(context, targetId, title);
    }

    public static void startCommentActivity(Context context, String targetId, String title) {
        // Behaves exactly like openComment.
        openComment(context, targetId, title);
    }

    public static boolean isShelfEmptyChecked() {
        return shelfEmptyChecked;
    }

    public static void setShelfEmptyChecked(boolean checked) {
        shelfEmptyChecked = checked;
    }

    public static void notifyShelfChanged() {
        notifyShelfChanged(false);
    }

    /** Posts the shelf refresh; the data tells whether a book was added. */
    public static void notifyShelfChanged(boolean bookAdded) {
        // Subscribers recognise this event by REFRESH_SHELF and read its Boolean data to learn
        // whether a book was added.
        EventMessage<Boolean> message = new EventMessage<>();
        message.setAction(REFRESH_SHELF);
        message.setData(bookAdded);
        EventBus.getDefault().post(message);
    }
}
