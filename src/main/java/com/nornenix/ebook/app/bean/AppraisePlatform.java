/*
 * Gson-mapped app market entry holding a package, a display name and the value of the JSON key
 * "default".
 */
package com.nornenix.ebook.app.bean;

import com.google.gson.annotations.SerializedName;

/** An app market offered by the "rate us" dialog. */
public class AppraisePlatform {

    private String mktpgk;
    private String mktname;
    /**
     * default is a Java keyword, so the field is named defaultX and mapped back to the key here.
     */
    @SerializedName("default")
    private String defaultX;

    public String getMktpgk() { return mktpgk; }
    public String getMktname() { return mktname; }
    public String getDefaultX() { return defaultX; }
}
