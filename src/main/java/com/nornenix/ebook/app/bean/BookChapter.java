/*
 * Plain holder for one chapter after pagination. It holds the book and chapter ids, the title, the
 * total page count, the page being shown, and the page lines.
 */
package com.nornenix.ebook.app.bean;

import java.util.Vector;

/** One chapter laid out in pages; values holds the page lines ("LOAD_FAILED" first when loading failed). */
public class BookChapter {

    private String novelid;
    private String chapterId;
    private String chapterName;
    private int allPage;
    /**
     * The setters accept any int; nothing here keeps readPage within 0..allPage.
     */
    private int readPage;
    /**
     * Vector's methods are synchronized, so each single operation on values is atomic when threads
     * share it.
     */
    private Vector<String> values;

    public String getNovelid() { return novelid; }
    public void setNovelid(String novelid) { this.novelid = novelid; }
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public int getAllPage() { return allPage; }
    public void setAllPage(int allPage) { this.allPage = allPage; }
    public int getReadPage() { return readPage; }
    public void setReadPage(int readPage) { this.readPage = readPage; }
    public Vector<String> getValues() { return values; }
    public void setValues(Vector<String> values) { this.values = values; }
}
