/*
 * A single callback that passes a page position together with its duration in seconds.
 */
package com.draravio.ad.adsdk.listener;

/** A banner page reports the seconds it should stay on screen. */
public interface OnTimeCountlisener {
    void onTimesUp(int position, int time);
}
