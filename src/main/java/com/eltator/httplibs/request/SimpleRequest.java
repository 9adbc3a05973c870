package com.eltator.httplibs.request;

import com.eltator.httplibs.d.x;
import com.eltator.httplibs.d.y;

import java.util.Map;

public class SimpleRequest extends AbstractRequest {

    public SimpleRequest(String url, Object tag,
                         Map<String, String> headers, Map<String, String> params, int timeout) {
        super(url, tag, headers, params, timeout);
    }

    /**
     * Always returns null, so filterBody and buildRequest get a null body for this request type.
     */
    @Override
    protected y createBody() {
        return null;
    }

    @Override
    protected x buildRequest(y requestBody) {
        return builder.a().b();
    }

}
