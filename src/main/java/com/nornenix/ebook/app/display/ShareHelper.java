/*
 * Static helpers build plain-text and mail intents and hand them to a chooser through start, which
 * swallows launch failures, so a missing app only prints a stack trace. reportError posts a book
 * and chapter id on AppGlobals.executor and marks the chapter in UserSettings only when the reply
 * has status 1. showReportDialog leads to sendFeedback. openRankList packs a Classify into the
 * intent for BookRankListActivity.
 */
package com.nornenix.ebook.app.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.activity.BookRankListActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Sharing, feedback mail, error reports and the ranking list screen. */
public class ShareHelper {

    /** True until the donate dialog has been answered once. */
    public static boolean isShareEnabled() {
        // The default of false means a fresh install returns true.
        return !SpUtils.getInstance().getBoolean("SP_IS_SHOW_PURCHASE_DIALOG_KEY", false);
    }

    /** Shares the app; text, when given, goes before the store link. */
    public static void share(Activity activity, String text, int type) {
        // Example: with no text and app name N, the message is N, a space, then the store link.
        send(activity, (TextUtils.isEmpty(text) ? ChannelUtils.getAppName() : text) + " " + storeLink());
    }

    public static void shareBook(Activity activity, String bookName, int type) {
        // The book name goes between CJK title brackets, followed by the app name and the store
        // link, separated by spaces.
        send(activity, "\u300a" + bookName + "\u300b " + ChannelUtils.getAppName() + " " + storeLink());
    }

    private static String storeLink() {
        // Built from the running package name, so the link follows whatever package the app is
        // installed under.
        return "https://play.google.com/store/apps/details?id=" + AppGlobals.getApplication().getPackageName();
    }

    private static void send(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title makes the user pick the target app each time, with no
        // default remembered.
        start(activity, Intent.createChooser(intent, null));
    }

    /** Opens a mail app with the subject and body filled in. */
    public static void sendFeedback(Activity activity, String subject, String body) {
        // The bare mailto: URI limits the targets to mail apps and fills in no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, Intent.createChooser(intent, null));
    }

    private static void start(Activity activity, Intent intent) {
        // Any exception from launching, such as no matching app, is caught and only logged, so
        // callers never see a failure.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reports a broken chapter to the server; a chapter is marked reported once it succeeds. */
    public static void reportError(Activity activity, final String bookId, final String chapterId) {
        final Map<String, String> params = new HashMap<>();
        params.put("bookid", bookId);
        params.put("chapterid", chapterId);
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. A null reply counts as a failure, the same as any
                // status other than 1.
                JSONObject json = DownloadManager.post(ApiUrls.getReportUrl(), params);
                if (json != null && json.optInt("status") == 1) {
                    UserSettings.getInstance().setChapterReported(bookId, chapterId);
                    ToastUtils.show("Error reported, thank you");
                } else {
                    ToastUtils.show("Report failed");
                }
            }
        });
    }

    /** Shows the prepared report; confirming it opens the feedback mail. */
    public static void showReportDialog(final Activity activity, final String message, final String body) {
        DialogTips dialog = new DialogTips(activity, message);
        dialog.setOkListener(new DialogTips.OnOkListener() {
            @Override
            public void onOk() {
                sendFeedback(activity, message, body);
            }
        });
        dialog.show();
    }

    /** Opens the ranking list of one type ("hot", "commend", ...) for sex "man" or "lady". */
    public static void openRankList(Context context, String title, String sex, String type) {
        Classify classify = new Classify();
        classify.setId(type);
        classify.setName(title);
        // Any sex other than "lady", null included, gets category type 19.
        classify.setCategoryType("lady".equals(sex) ? 20 : 19);
        Intent intent = new Intent(context, BookRankListActivity.class);
        intent.putExtra("Classify", classify);
        context.startActivity(intent);
    }
}
