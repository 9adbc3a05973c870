/*
 * Book list that is both a Gson-mapped server object and a LitePal table row, and is shown as a
 * multi-type list item. Sorting uses compareTo on the UpdateTime text.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A book list (table BookElement; type "my_release" or "my_collect"). Sorted newest update first.
 * Item types: 1 = book-list entry, 2 = recommended entry.
 */
public class BookElement extends DataSupport implements Serializable, Comparable<BookElement>, MultiItemEntity {

    @SerializedName("ListId")
    private String listId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Cover")
    private String cover;
    @SerializedName("ForMan")
    private boolean forMan;
    @SerializedName("Description")
    private String description;
    @SerializedName("BookCount")
    private int bookCount;
    @SerializedName("AddTime")
    private String addTime;
    @SerializedName("UpdateTime")
    private String updateTime;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("CommendImage")
    private String commendImage;
    private String type;
    private int itemType = 1;

    public String getListId() { return listId; }
    public void setListId(String listId) { this.listId = listId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public void setForMan(boolean forMan) { this.forMan = forMan; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getBookCount() { return bookCount; }
    public void setBookCount(int bookCount) { this.bookCount = bookCount; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getCommendImage() { return commendImage; }
    public void setType(String type) { this.type = type; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }

    /**
     * Compares the other object's time against this one, which reverses natural order so the
     * greatest string comes first. Ordering is plain string comparison, so it follows time only
     * when all values share one fixed-width format: "7" ranks above "12".
     */
    @Override
    public int compareTo(BookElement o) {
        // A null time becomes the empty string, the smallest string, so such lists sort after
        // every dated one.
        String a = updateTime == null ? "" : updateTime;
        return (o.updateTime == null ? "" : o.updateTime).compareTo(a);
    }
}
