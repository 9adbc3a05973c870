/*
 * Callbacks for picking a chapter, with or without a page to open.
 */
package com.nornenix.ebook.app.listener;

public interface CatalogListener {
    void onChapterSelected(String chapterId);

    void onChapterSelected(String chapterId, int readPage);
}
