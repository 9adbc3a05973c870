/*
 * Two-outcome callback for JSON requests: exactly one method receives the parsed body or a failure
 * message.
 */
package com.nornenix.ebook.app.net.manager;

import org.json.JSONObject;

/**
 * Result of a DownloadManager JSON request, delivered on the main thread.
 */
public interface JsonCallback {
    void onSuccess(JSONObject json);

    void onFailure(String msg);
}
