/*
 * LitePal row holding cached string data with a long time value. url and clear have setters only,
 * so this class writes them and never reads them back.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A key/value cache row keyed by url; rows with clear = true go when the cache is cleared. */
public class CacheBean extends DataSupport {

    private String url;
    private String data;
    private long time;
    private boolean clear;

    public void setUrl(String url) { this.url = url; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public void setClear(boolean clear) { this.clear = clear; }
}
