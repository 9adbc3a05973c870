/*
 * Read-only site entry with a name, a url and a tag colour string. It has getters only, so
 * reflection-based mapping supplies the values.
 */
package com.nornenix.ebook.app.bean;

/** A recommended TXT download site; tagcolor is "#RRGGBB". */
public class WebSite {

    private String sitename;
    private String siteurl;
    private String tagcolor;

    public String getSitename() { return sitename; }
    public String getSiteurl() { return siteurl; }
    public String getTagcolor() { return tagcolor; }
}
