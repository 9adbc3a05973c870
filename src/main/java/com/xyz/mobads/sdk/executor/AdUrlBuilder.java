package com.xyz.mobads.sdk.executor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdUrlBuilder {

    /** Path and query of one ad position, appended to the ad host from the settings ("swlsdkhost"). */
    public static String build(String adposid) {
        try {
            return "/ads?adposid=" + URLEncoder.encode(adposid == null ? "" : adposid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "/ads?adposid=" + adposid;
        }
    }
}
