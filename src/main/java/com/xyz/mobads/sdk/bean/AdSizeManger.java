/*
 * Two named ad size choices; no behaviour is attached here.
 */
package com.xyz.mobads.sdk.bean;

public enum AdSizeManger {
    SIZE_320x50, MATCH_PARENT
}
