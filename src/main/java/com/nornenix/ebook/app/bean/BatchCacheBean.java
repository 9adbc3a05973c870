/*
 * LitePal row that links a book id to its batch cache choice, stored as text and read back through
 * getBatchValue.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** Per-book batch cache setting: "-1" from the read chapter, "0" all chapters, else a chapter count. */
public class BatchCacheBean extends DataSupport {

    private String bookId;
    private String batchValue;

    public String getBatchValue() { return batchValue; }
}
