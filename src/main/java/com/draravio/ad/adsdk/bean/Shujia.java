/*
 * Holds one bookshelf ad ready to show: the texts, target url, image name and decoded bitmap are
 * all fixed by the constructor, and there are no setters.
 */
package com.draravio.ad.adsdk.bean;

import android.graphics.Bitmap;

/** A bookshelf native ad; meta is JSON with "title" and "author". */
public class Shujia {

    private String title;
    private String jumpUrl;
    private String imgName;
    private Bitmap bitmap;
    private String description;
    private String meta;

    /**
     * Nothing is checked here; a null bitmap or meta passes through to whoever reads it.
     */
    public Shujia(String title, String jumpUrl, String imgName, Bitmap bitmap, String description, String meta) {
        this.title = title;
        this.jumpUrl = jumpUrl;
        this.imgName = imgName;
        this.bitmap = bitmap;
        this.description = description;
        this.meta = meta;
    }

    public String getTitle() { return title; }
    public String getJumpUrl() { return jumpUrl; }
    public Bitmap getBitmap() { return bitmap; }
    public String getDescription() { return description; }
    public String getMeta() { return meta; }
}
