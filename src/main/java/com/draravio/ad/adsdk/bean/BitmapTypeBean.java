/*
 * Bundles a decoded bitmap with its file name and the title, jump url, description and meta text
 * that go with it.
 */
package com.draravio.ad.adsdk.bean;

import android.graphics.Bitmap;

/** An ad image from the disk cache with the texts shown beside it. */
public class BitmapTypeBean {

    private Bitmap bitmap;
    private String imgName;
    private String title;
    private String jumpurl;
    private String des;
    /**
     * Kept as a String here, unlike the Object meta of a plan material.
     */
    private String meta;

    public Bitmap getBitmap() { return bitmap; }
    /**
     * setBitmap and setImgName return this so they can be chained; the text setters return
     * nothing.
     */
    public BitmapTypeBean setBitmap(Bitmap bitmap) { this.bitmap = bitmap; return this; }
    public String getImgName() { return imgName; }
    public BitmapTypeBean setImgName(String imgName) { this.imgName = imgName; return this; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getJumpurl() { return jumpurl; }
    public void setJumpurl(String jumpurl) { this.jumpurl = jumpurl; }
    public String getDes() { return des; }
    public void setDes(String des) { this.des = des; }
    public String getMeta() { return meta; }
    public void setMeta(String meta) { this.meta = meta; }
}
