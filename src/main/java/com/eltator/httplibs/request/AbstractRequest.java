package com.eltator.httplibs.request;

import com.eltator.httplibs.callback.HttpCallback;
import com.eltator.httplibs.d.q;
import com.eltator.httplibs.d.x;
import com.eltator.httplibs.d.y;
import com.eltator.httplibs.util.Preconditions;

import java.util.Map;

public abstract class AbstractRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected x.a_2 builder = new x.a_2();
    protected int timeout;


    /**
     * The fields are set before initRequest runs. An override of applyParams in a subclass
     * therefore runs before that subclass's own field initializers.
     */
    protected AbstractRequest(String url, Object tag,
                              Map<String, String> headers, Map<String, String> params, int timeout) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        this.timeout = timeout;

        // A null url throws IllegalArgumentException here, before the builder is touched.
        if (url == null) {
            Preconditions.fail("url can not be null.");
        }

        initRequest();
    }

    private void initRequest() {
        builder.a(url).a(tag);
        applyParams();
    }

    protected y filterBody(y body, HttpCallback callback) {
        return body;
    }

    protected abstract y createBody();

    public RequestCall newCall() {
        return new RequestCall(this);
    }

    /**
     * 生成OkHttpRequest
     *
     * @return OkHttpRequest
     */
    public x generateRequest(HttpCallback callback) {
        // Steps run in a fixed order: createBody, then filterBody with the callback, then
        // buildRequest. A subclass can replace the body in filterBody.
        return buildRequest(filterBody(createBody(), callback));
    }

    protected abstract x buildRequest(y requestBody);

    /**
     * Null or empty params leave the request builder unchanged. Otherwise every entry goes into a
     * separate q.a_2, and its result is passed to the request builder once.
     */
    protected void applyParams() {
        q.a_2 builder = new q.a_2();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.a(key, params.get(key));
            }
            this.builder.a(builder.a());
        }
    }

    public int getTimeout() {
        return timeout;
    }
}
