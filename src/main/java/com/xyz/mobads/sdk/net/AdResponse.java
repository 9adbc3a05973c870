package com.xyz.mobads.sdk.net;

import org.json.JSONObject;

/** The body of an ad request. */
public class AdResponse {
    private final String body;

    public AdResponse(String body) {
        this.body = body;
    }

    /** Null when the body is not a JSON object. */
    public JSONObject getJson() {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
