/*
 * LitePal row for a viewed book that is also a multi-type list item. It holds the book id, name,
 * author, category, a content string and an icon.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.litepal.crud.DataSupport;

/** A book the user looked at (table Footprint). Item types: 1 = book row, 2 = ad row. */
public class Footprint extends DataSupport implements MultiItemEntity {

    private String novelId;
    private String name;
    private String author;
    private String category;
    private String content;
    private String icon;
    /**
     * A plain int field, so LitePal stores it in the table like the book data; only setItemType
     * changes a row from the default book row.
     */
    private int itemType = 1;

    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}
