/*
 * Immutable pair of a resource id and a title for a menu entry, both fixed in the constructor.
 */
package com.nornenix.ebook.app.bean;

public class BookMenuItem {

    private int resId;
    private String title;

    public BookMenuItem(int resId, String title) {
        this.resId = resId;
        this.title = title;
    }

    public int getResId() { return resId; }
    public String getTitle() { return title; }
}
