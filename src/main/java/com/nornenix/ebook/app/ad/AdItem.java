/*
 * A serializable value object for one ad source; the constructor sets only type and adId.
 */
package com.nornenix.ebook.app.ad;

import java.io.Serializable;

/**
 * One ad source from the ad settings: type is the platform ("swl", "xl", "gle", "gdt", "gleins"),
 * adId its zone/position id. Store banners reuse it with type "ad"/"book"/"booklist", an image
 * and a target (url, book id or list id).
 */
public class AdItem implements Serializable {

    private String type;
    private String adId;
    private String image;
    private String target;

    public AdItem(String adpt, String adid, String adidmiddle) {
        this.type = adpt;
        this.adId = adid;
    }

    public String getType() { return type; }
    public String getAdId() { return adId; }
    /**
     * Returns the same field as getAdId, for platforms that call the id a zone id.
     */
    public String getZoneId() { return adId; }
    public String getImage() { return image; }
    public String getTarget() { return target; }
}
