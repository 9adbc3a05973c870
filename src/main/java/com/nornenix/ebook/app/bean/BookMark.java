/*
 * LitePal bookmark row that records which book and chapter it points to, a name, a content string,
 * the page and the save moment, with accessors only.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A bookmark (table BookMark); readPage and saveTime (millis) are numbers kept as text. */
public class BookMark extends DataSupport {

    private String novelId;
    private String chapterId;
    private String name;
    private String content;
    /**
     * Callers convert readPage and saveTime themselves; a non-numeric string is stored without
     * complaint and fails only when parsed.
     */
    private String readPage;
    private String saveTime;

    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getReadPage() { return readPage; }
    public void setReadPage(String readPage) { this.readPage = readPage; }
    public String getSaveTime() { return saveTime; }
    public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
}
