/*
 * Carries just the posid a banner layout is built for, fixed at construction.
 */
package com.draravio.ad.adsdk.bean;

public class AdTypeInfoBean {

    private String posid;

    public AdTypeInfoBean(String posid) {
        this.posid = posid;
    }

    public String getPosid() { return posid; }
}
