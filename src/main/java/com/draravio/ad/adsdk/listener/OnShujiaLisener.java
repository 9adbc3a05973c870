/*
 * Delivers a bookshelf ad or a failure to whoever asked for it; a success carries the ad and where
 * it came from.
 */
package com.draravio.ad.adsdk.listener;

import com.draravio.ad.adsdk.bean.Shujia;

/** type/code: 1 = from the network, 2 = from the disk cache, 3 = failed. */
public interface OnShujiaLisener {
    void onShujiaSuccess(Shujia shujia, int type);

    void onShujiaFail(int code);
}
