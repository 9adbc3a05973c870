/*
 * Shelf record that serves as a LitePal row, a multi-type list item and a Serializable Intent
 * extra; AdDataCleaner.openBook passes it as "collectBook". It holds the book metadata, the
 * reading position (chapter id, name and page), the newest known chapter, save and stick times, an
 * isNew marker, and cache progress as max, progress and state.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A book on the shelf (table CollectBook, keyed by collectId). fileType 0 = online book, 1 = local
 * import whose icon holds the file path; state is the cache state (0 caching, 1 stopped,
 * 2 complete, 3 started, -1 failed). Shelf rows are item type 2, the ad row 1.
 */
public class CollectBook extends DataSupport implements Serializable, MultiItemEntity {

    private String collectId;
    private String name;
    private String icon;
    private String author;
    private String desc;
    private String bookType;
    private int fileType;
    private String loginName;
    private String readChapterId;
    private String readChapterName;
    private int readPage;
    private String firstChapterId;
    /**
     * LitePal maps field names to columns, so renaming lastCapterId or lastCapterName changes the
     * columns they map to.
     */
    private String lastCapterId;
    private String lastCapterName;
    private String lastUpdateTime;
    private String saveTime;
    private String stickTime;
    private boolean isNew;
    private int max;
    /**
     * Nothing here keeps progress at or below max or ties either value to state.
     */
    private int progress;
    private int state;
    /**
     * itemType is an ordinary int field, so LitePal stores it with the book data. New rows start
     * as shelf rows.
     */
    private int itemType = 2;

    public String getCollectId() { return collectId; }
    public void setCollectId(String collectId) { this.collectId = collectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getBookType() { return bookType; }
    public void setBookType(String bookType) { this.bookType = bookType; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getReadChapterId() { return readChapterId; }
    public void setReadChapterId(String readChapterId) { this.readChapterId = readChapterId; }
    public String getReadChapterName() { return readChapterName; }
    public void setReadChapterName(String readChapterName) { this.readChapterName = readChapterName; }
    public int getReadPage() { return readPage; }
    public void setReadPage(int readPage) { this.readPage = readPage; }
    public String getFirstChapterId() { return firstChapterId; }
    public void setFirstChapterId(String firstChapterId) { this.firstChapterId = firstChapterId; }
    public String getLastCapterId() { return lastCapterId; }
    public void setLastCapterId(String lastCapterId) { this.lastCapterId = lastCapterId; }
    public String getLastCapterName() { return lastCapterName; }
    public void setLastCapterName(String lastCapterName) { this.lastCapterName = lastCapterName; }
    public String getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public String getSaveTime() { return saveTime; }
    public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
    public String getStickTime() { return stickTime; }
    public void setStickTime(String stickTime) { this.stickTime = stickTime; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }

    /** Any file type other than 0 (online) is a book read from a local file. */
    public boolean isLocalBook(int fileType) {
        // Reads only the argument, never this object's fileType: isLocalBook(1) is true and
        // isLocalBook(0) false whatever this book holds.
        return fileType != 0;
    }
}
