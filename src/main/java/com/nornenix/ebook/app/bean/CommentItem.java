/*
 * Immutable holder: both fields are set once in the constructor and only read afterwards, so the
 * time text must be formatted before construction.
 */
package com.nornenix.ebook.app.bean;

import com.sohu.cyan.android.sdk.entity.Comment;

/** A comment with its creation time as display text. */
public class CommentItem {

    private Comment comment;
    private String createTime;

    public CommentItem(Comment comment, String createTime) {
        this.comment = comment;
        this.createTime = createTime;
    }

    public Comment getComment() { return comment; }
    public String getCreateTime() { return createTime; }
}
