/*
 * Gson-mapped book record from the server that also serves as a row in multi-type lists. The
 * nested BookVote carries the vote score. The two nested lists carry related books, where
 * SameUserBooksNameBean adds author and last chapter to the category entry it extends.
 * categoryTitle, color and itemType have no SerializedName, so Gson fills them only from JSON keys
 * spelled exactly like those field names, and otherwise they are set through setters.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server describes it (JSON keys are the capitalised field names). Store rows use
 * item types 1-6 (default 1 = book); score doubles as the rank number in rank lists.
 */
public class Book implements Serializable, MultiItemEntity {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Img")
    private String img;
    @SerializedName("Author")
    private String author;
    @SerializedName("CName")
    private String cName;
    @SerializedName("Desc")
    private String desc;
    @SerializedName("BookStatus")
    private String bookStatus;
    @SerializedName("BookVote")
    private BookVote bookVote;
    @SerializedName("FirstChapterId")
    private String firstChapterId;
    @SerializedName("LastChapterId")
    private String lastChapterId;
    @SerializedName("LastChapter")
    private String lastChapter;
    @SerializedName("LastTime")
    private String lastTime;
    @SerializedName("UpdateTime")
    private String updateTime;
    /**
     * A JSON object without Score leaves this at 0.
     */
    @SerializedName("Score")
    private float score;
    @SerializedName("SameCategoryBooks")
    private List<SameCategoryBooksNameBean> sameCategoryBooks;
    @SerializedName("SameUserBooks")
    private List<SameUserBooksNameBean> sameUserBooks;
    private String categoryTitle;
    private int color;
    /**
     * Gson builds Book through its implicit no-argument constructor, so this initialiser runs and
     * a JSON object lacking the key keeps item type 1.
     */
    private int itemType = 1;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCName() { return cName; }
    public void setCName(String cName) { this.cName = cName; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getBookStatus() { return bookStatus; }
    public BookVote getBookVote() { return bookVote; }
    public String getFirstChapterId() { return firstChapterId; }
    public void setFirstChapterId(String firstChapterId) { this.firstChapterId = firstChapterId; }
    public String getLastChapterId() { return lastChapterId; }
    public void setLastChapterId(String lastChapterId) { this.lastChapterId = lastChapterId; }
    public String getLastChapter() { return lastChapter; }
    public void setLastChapter(String lastChapter) { this.lastChapter = lastChapter; }
    public String getLastTime() { return lastTime; }
    public String getUpdateTime() { return updateTime; }
    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
    public List<SameCategoryBooksNameBean> getSameCategoryBooks() { return sameCategoryBooks; }
    public List<SameUserBooksNameBean> getSameUserBooks() { return sameUserBooks; }
    public String getCategoryTitle() { return categoryTitle; }
    public void setCategoryTitle(String categoryTitle) { this.categoryTitle = categoryTitle; }
    public void setColor(int color) { this.color = color; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }

    /**
     * Must stay Serializable; a non-serializable value in bookVote would make serializing the
     * enclosing Book throw NotSerializableException.
     */
    public static class BookVote implements Serializable {
        @SerializedName("Score")
        private float score;

        public float getScore() { return score; }
    }

    public static class SameCategoryBooksNameBean implements Serializable {
        @SerializedName("Id")
        private String id;
        @SerializedName("Name")
        private String name;
        @SerializedName("Img")
        private String img;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImg() { return img; }
    }

    /**
     * Inherits the Id, Name and Img mappings, because Gson also reads superclass fields.
     */
    public static class SameUserBooksNameBean extends SameCategoryBooksNameBean {
        @SerializedName("Author")
        private String author;
        @SerializedName("LastChapter")
        private String lastChapter;

        public String getAuthor() { return author; }
        public String getLastChapter() { return lastChapter; }
    }
}
