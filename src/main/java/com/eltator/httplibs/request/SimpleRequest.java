/*
 * A GET request: it supplies no body and finishes the shared builder with get().
 */
package com.eltator.httplibs.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class SimpleRequest extends AbstractRequest {

    public SimpleRequest(String url, Object tag,
                         Map<String, String> headers, Map<String, String> params, int timeout) {
        super(url, tag, headers, params, timeout);
    }

    @Override
    protected RequestBody createBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // get() sets the method to GET with no body, which replaces any form body that applyParams
        // posted.
        return builder.get().build();
    }

}
