/*
 * Superclass for parsed server answers, so every response type inherits code and msg.
 */
package com.draravio.ad.adsdk.net;

/** Envelope of every ad-server answer: code 0 = success, else msg says why. */
public class BaseData {

    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
