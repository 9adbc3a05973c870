/*
 * A plain mutable bean for one ad record. Every field is a string that starts null and is set
 * without checks. Nothing here parses, validates or derives one value from another.
 */
package com.xyz.mobads.sdk.bean;

/**
 * One self-served ad; json keeps the raw object. stattype "book"/"booklist"/"innerscreen" with
 * extraid = book id / list id / screen name; browser "1" opens adurl in the app.
 */
public class BqAdView {

    /**
     * adid, adtitle and addesc are stored and returned exactly as given.
     */
    private String adid;
    private String adtitle;
    private String addesc;
    private String adurl;
    private String tplid;
    /**
     * stattype and extraid are read as a pair, but this class does not check that they match.
     */
    private String stattype;
    private String extraid;
    /**
     * Six image URL fields are stored side by side; this class never falls back from one to
     * another.
     */
    private String imgurl;
    private String mimgurl;
    private String limgurl;
    private String himgurl;
    private String xhimgurl;
    private String xxhimgurl;
    private String browser;
    private String subtitle;
    /**
     * Kept as text; any numeric reading is up to callers.
     */
    private String score;
    /**
     * Set independently of the other fields, so it can disagree with them.
     */
    private String json;

    /**
     * Accessors return the stored reference with no default, so a field never set reads as null.
     */
    public String getAdid() { return adid; }
    public void setAdid(String adid) { this.adid = adid; }
    public String getAdtitle() { return adtitle; }
    public void setAdtitle(String adtitle) { this.adtitle = adtitle; }
    public String getAddesc() { return addesc; }
    public void setAddesc(String addesc) { this.addesc = addesc; }
    public String getAdurl() { return adurl; }
    public void setAdurl(String adurl) { this.adurl = adurl; }
    public void setTplid(String tplid) { this.tplid = tplid; }
    public String getStattype() { return stattype; }
    public void setStattype(String stattype) { this.stattype = stattype; }
    public String getExtraid() { return extraid; }
    public void setExtraid(String extraid) { this.extraid = extraid; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getMimgurl() { return mimgurl; }
    public void setMimgurl(String mimgurl) { this.mimgurl = mimgurl; }
    public String getLimgurl() { return limgurl; }
    public void setLimgurl(String limgurl) { this.limgurl = limgurl; }
    public String getHimgurl() { return himgurl; }
    public void setHimgurl(String himgurl) { this.himgurl = himgurl; }
    public String getXhimgurl() { return xhimgurl; }
    public void setXhimgurl(String xhimgurl) { this.xhimgurl = xhimgurl; }
    public String getXxhimgurl() { return xxhimgurl; }
    public void setXxhimgurl(String xxhimgurl) { this.xxhimgurl = xxhimgurl; }
    public String getBrowser() { return browser; }
    public void setBrowser(String browser) { this.browser = browser; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
}
