/*
 * LitePal row for a TXT site page with a title, a url and a type string, doubling as a multi-type
 * list item.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.litepal.crud.DataSupport;

/**
 * A collected or visited TXT site page (table TxtCollect; type tells which). Item types: 1 collect
 * title, 2 entry, 3 "more", 4 history title.
 */
public class TxtCollect extends DataSupport implements MultiItemEntity {

    private String title;
    private String url;
    private String type;
    /**
     * Field initialisers run under both constructors, so every new instance starts as an entry
     * row; title, "more" and history rows need setItemType.
     */
    private int itemType = 2;

    public TxtCollect() {
    }

    public TxtCollect(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}
