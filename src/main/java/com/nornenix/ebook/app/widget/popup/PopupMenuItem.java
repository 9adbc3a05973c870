/*
 * Holds one row's title and checked flag; PopupMenu reads both and rewrites checked on taps in
 * checkable mode.
 */
package com.nornenix.ebook.app.widget.popup;

public class PopupMenuItem {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
