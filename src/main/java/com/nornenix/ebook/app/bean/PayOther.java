/*
 * Two read-only strings for a payment channel, with getters only, so reflection-based mapping
 * fills them.
 */
package com.nornenix.ebook.app.bean;

/** Another payment channel: its name and the account to pay to. */
public class PayOther {

    private String paycname;
    private String paycaccount;

    public String getPaycname() { return paycname; }
    public String getPaycaccount() { return paycaccount; }
}
