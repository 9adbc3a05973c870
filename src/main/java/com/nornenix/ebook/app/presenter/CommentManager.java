/*
 * Sends comment actions as POSTs to the book-action URL and routes answers to whichever view the
 * manager was built with. Exactly one of detailView and panel is set, and request picks its
 * context from whichever one is present. Listing gives items plus a total count to the panel and
 * items alone to the detail view; posting and liking report only through the panel or a callback.
 * An answer with a status other than 1 takes the failure path where one exists.
 */
package com.nornenix.ebook.app.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.mvp.view.CommentPanel;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.widget.CyanLoginDialog;
import com.sohu.cyan.android.sdk.entity.Comment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments of a book or book list (targetId), through the book-action URL: action "commentlist"
 * answers {"status":1,"data":{"count":N,"list":[I]}}, "addcomment" {"status":1,"data":I} and
 * "dingcomment" {"status":1,"data":{"support_count":N}}, where I = {"comment":{Comment fields},
 * "createTime":"..."}. Results reach the views on the UI thread.
 */
public class CommentManager {
    /**
     * Set by the detail-screen constructor; null when the manager was built for a panel.
     */
    private BookDetailView detailView;
    private CommentPanel panel;

    public interface DingCallback {
        void onResult(long commentId, int supportCount);
    }

    public CommentManager(BookDetailView view) {
        this.detailView = view;
    }

    public CommentManager(CommentPanel panel) {
        this.panel = panel;
    }

    /** The first page, for a preview. */
    public void loadComments(String targetId, String title) {
        loadPage(targetId, title, 1);
    }

    public void loadPage(String targetId, String title, int page) {
        // Every action carries "action" and "targetid"; callers add their own keys to the returned
        // mutable map.
        Map<String, String> params = params("commentlist", targetId);
        if (title != null) params.put("title", title);
        params.put("page", String.valueOf(page));
        request(params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A well-formed answer with a status other than 1 goes through the same onFailure
                // as a network error, carrying the server's "info" text.
                if (json.optInt("status") != 1 || data == null) {
                    onFailure(json.optString("info"));
                    return;
                }
                List<CommentItem> items = new ArrayList<>();
                JSONArray list = data.optJSONArray("list");
                // The list null check lets an answer without "list" produce an empty page; items
                // that are null or have no "comment" are skipped.
                for (int i = 0; list != null && i < list.length(); i++) {
                    CommentItem item = toItem(list.optJSONObject(i));
                    if (item != null) {
                        items.add(item);
                    }
                }
                if (detailView != null) {
                    detailView.showComments(items);
                }
                if (panel != null) {
                    // The total falls back to the parsed item count when "count" is missing, so a
                    // two-item answer without it shows 2.
                    panel.showComments(items, data.optInt("count", items.size()));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (panel != null) {
                    panel.showLoadError();
                }
            }
        });
    }

    /**
     * Posts a comment under the user's name; the panel gets the new comment, or null on failure.
     * Signed out, the Changyan sign-in dialog shows instead and nothing is sent.
     */
    public void submitComment(String targetId, String content) {
        if (!UserManager.getInstance().isLogin()) {
            // Reaches panel without a null check, so this path expects a manager built from the
            // CommentPanel constructor.
            new CyanLoginDialog(panel.getActivity(), panel.getActivity()).show();
            return;
        }
        Map<String, String> params = params("addcomment", targetId);
        params.put("content", content);
        params.put("nickname", UserManager.getInstance().getLoginName());
        request(params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A status other than 1, or a data entry without "comment", gives null, which the
                // panel treats the same as a failed post.
                CommentItem item = json.optInt("status") == 1 ? toItem(json.optJSONObject("data")) : null;
                if (panel != null) {
                    panel.addComment(item);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (panel != null) {
                    panel.addComment(null);
                }
            }
        });
    }

    /** Likes a comment; the callback gets the new count (the old count plus one if the server gives none). */
    public void dingComment(final long commentId, final int supportCount, final DingCallback callback) {
        // Likes carry an empty targetid; the comment is named only by "commentid".
        Map<String, String> params = params("dingcomment", "");
        params.put("commentid", String.valueOf(commentId));
        request(params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("status") == 1 && callback != null) {
                    // For example, with supportCount 4 and no "support_count" in data, the
                    // callback gets 5. A status other than 1 gives the callback nothing.
                    callback.onResult(commentId, data == null ? supportCount + 1 : data.optInt("support_count", supportCount + 1));
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private Map<String, String> params(String action, String targetId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("targetid", targetId);
        return params;
    }

    private void request(Map<String, String> params, JsonCallback callback) {
        // The panel's activity wins when both views are present; with neither, detailView would be
        // dereferenced while null.
        Context context = panel != null ? panel.getActivity() : detailView.getContext();
        DownloadManager.create(context, DownloadManager.RequestMethod.post).url(ApiUrls.getBookActionUrl()).params(params).execute(callback);
    }

    private static CommentItem toItem(JSONObject json) {
        // A null item JSON or one without "comment" gives null, so both call sites simply skip or
        // report it.
        JSONObject comment = json == null ? null : json.optJSONObject("comment");
        if (comment == null) {
            return null;
        }
        // The "comment" object is read by Comment's field names, and "createTime" is kept as the
        // server's text, or "" when missing.
        return new CommentItem(new Gson().fromJson(comment.toString(), Comment.class), json.optString("createTime"));
    }
}
