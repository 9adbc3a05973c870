/*
 * String constants that tag EventMessage events and mark special shelf rows, plus a list of
 * blocked books.
 */
package com.nornenix.ebook.app.utils;

/**
 * Event types carried by EventMessage, and a few shared constants.
 */
public class EventType {
    public static final String DOWNLOAD_LIST_REFRESH = "download_list_refresh";
    public static final String IMPORT_BOOK_PROGRESS = "import_book_progress";
    public static final String MAIN_DRAWER_LOCK = "main_drawer_lock";
    public static final String MAIN_NEWS_TAG = "main_news_tag";
    public static final String SHELF_AD_EDIT_CLICK = "shelf_ad_edit_click";
    public static final String VIP_AD_CLICKED = "vip_ad_clicked";
    /** Data values of the "BOOKREAD_IMMERSION_READ" event. */
    public static final String IMMERSION_READ_SHOW = "immersion_read";
    public static final String IMMERSION_READ_SWITCH = "fullscreen_mode";
    /**
     * The lower-case names hold the same strings as the two constants above, so comparisons
     * against either name agree.
     */
    public static final String immersionRead = IMMERSION_READ_SHOW;
    public static final String fullscreenMode = IMMERSION_READ_SWITCH;
    /** Ids of the placeholder shelf rows. */
    public static final String DEFAULT_COLLECT_ID = "default_collect_id";
    public static final String READING_COLLECT_ID = "reading_collect_id";
    /** {name, author} pairs of books whose detail page is not shown. */
    public static final String[][] blockedBooks = new String[0][];
}
