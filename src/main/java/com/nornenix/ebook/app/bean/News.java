/*
 * Serializable news item made of an id, a title, a description, a long publish time and a read
 * flag. All members are getters, so only reflection-based mapping or deserialization fills it.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

public class News implements Serializable {

    private String nid;
    private String title;
    private String description;
    private long pubtime;
    private boolean read;

    public String getNid() { return nid; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public long getPubtime() { return pubtime; }
    public boolean isRead() { return read; }
}
