/*
 * Comment list contract: shows comments together with a count, a load error, or a newly posted
 * comment.
 */
package com.nornenix.ebook.app.mvp.view;

import android.app.Activity;

import com.nornenix.ebook.app.bean.CommentItem;

import java.util.List;

public interface CommentPanel {
    Activity getActivity();

    void showComments(List<CommentItem> comments, int count);

    void showLoadError();

    /** null when posting failed. */
    void addComment(CommentItem item);
}
