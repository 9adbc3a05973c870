/*
 * LitePal row recording a chapter download that failed, with its list position, book id, chapter
 * id and source url. Declaring the four-argument constructor removes Java's implicit one, so the
 * empty constructor is written out to keep a no-argument way to create instances.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A chapter whose caching failed, kept for a retry. */
public class CacheFailedBean extends DataSupport {

    private int position;
    private String novelId;
    private String chapterId;
    private String url;

    public CacheFailedBean() {
    }

    public CacheFailedBean(int position, String novelId, String chapterId, String url) {
        this.position = position;
        this.novelId = novelId;
        this.chapterId = chapterId;
        this.url = url;
    }

    public String getNovelId() { return novelId; }
    public String getChapterId() { return chapterId; }
    public String getUrl() { return url; }
}
