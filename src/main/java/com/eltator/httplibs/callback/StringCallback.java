/*
 * Reads the whole body into a String on the network thread; a response body can be read only once.
 */
package com.eltator.httplibs.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends HttpCallback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
