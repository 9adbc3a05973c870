/*
 * Process-wide handle that aborts all network work by cancelling every call on the shared HTTP
 * client's dispatcher, whether queued or already running.
 */
package com.nornenix.ebook.app.net.utils;

import com.nornenix.ebook.app.net.HttpClientManager;

public class NetManager {
    private static final NetManager instance = new NetManager();

    public static NetManager getInstance() {
        return instance;
    }

    /** Cancels every queued and running request of the shared client. */
    public void cancelAll() {
        HttpClientManager.getInstance().getClient().dispatcher().cancelAll();
    }
}
