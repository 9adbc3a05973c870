/*
 * Reader font that is a LitePal row, a multi-type list item and Comparable by fid. It carries the
 * server fields (name, preview image, size, url), the local file path, and the download flags
 * isFinish and startDownload; isMore has no setter and keeps false unless mapped.
 */
package com.nornenix.ebook.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.litepal.crud.DataSupport;

/**
 * A reader font (table ReadFont, keyed by fid); localPath is the downloaded file. Sorted by fid.
 * Item types: 1 = font row, 2 = "more" row.
 */
public class ReadFont extends DataSupport implements Comparable<ReadFont>, MultiItemEntity {

    private String fid;
    private String fontname;
    private String img;
    private String size;
    private String url;
    private String localPath;
    private boolean isFinish;
    private boolean isMore;
    /**
     * Independent of isFinish; nothing in this class keeps the two flags consistent.
     */
    private boolean startDownload;
    private int itemType = 1;

    public String getFid() { return fid; }
    public void setFid(String fid) { this.fid = fid; }
    public String getFontname() { return fontname; }
    public void setFontname(String fontname) { this.fontname = fontname; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public boolean isFinish() { return isFinish; }
    public void setFinish(boolean finish) { this.isFinish = finish; }
    public boolean isMore() { return isMore; }
    public boolean isStartDownload() { return startDownload; }
    public void setStartDownload(boolean startDownload) { this.startDownload = startDownload; }
    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }

    @Override
    public int compareTo(ReadFont o) {
        // String.valueOf turns a null fid into the text "null", so a missing id compares as that
        // word instead of throwing. Ids compare as text, so "10" sorts before "9".
        return String.valueOf(fid).compareTo(String.valueOf(o.fid));
    }
}
