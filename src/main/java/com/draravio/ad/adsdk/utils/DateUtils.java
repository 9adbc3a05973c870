/*
 * Turns the clock into a string of whole seconds by integer division, e.g. 12345 ms gives "12".
 */
package com.draravio.ad.adsdk.utils;

public class DateUtils {

    /** Now, in whole seconds. */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
