/*
 * LitePal download task row. name and url are set at construction and have no setters; bookId is
 * attached afterwards through setBookId.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A TXT download task; bookId is the CollectBook collectId of the downloaded book. */
public class TaskInfo extends DataSupport {

    private String bookId;
    private String name;
    private String url;

    public TaskInfo() {
    }

    public TaskInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getName() { return name; }
    public String getUrl() { return url; }
}
