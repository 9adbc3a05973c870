/*
 * Base for HTTP requests built on OkHttp. The constructor rejects a null url, then seeds a shared
 * Request.Builder with the url, the tag and any form params. newCall wraps the request in a
 * RequestCall, whose execute later calls generateRequest. generateRequest runs createBody, passes
 * the result through the filterBody hook and hands it to the subclass's buildRequest, which
 * finishes the builder.
 */
package com.eltator.httplibs.request;

import com.eltator.httplibs.callback.HttpCallback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.eltator.httplibs.util.Preconditions;

import java.util.Map;

public abstract class AbstractRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    /**
     * Shared by initRequest, applyParams and the subclass's buildRequest, so each step adds to the
     * same request.
     */
    protected Request.Builder builder = new Request.Builder();
    protected int timeout;


    protected AbstractRequest(String url, Object tag,
                              Map<String, String> headers, Map<String, String> params, int timeout) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        this.timeout = timeout;

        // The fields are assigned first, but this check throws before initRequest, so a null url
        // never reaches the builder.
        if (url == null) {
            Preconditions.fail("url can not be null.");
        }

        initRequest();
    }

    private void initRequest() {
        builder.url(url).tag(tag);
        applyParams();
    }

    protected RequestBody filterBody(RequestBody body, HttpCallback callback) {
        return body;
    }

    protected abstract RequestBody createBody();

    public RequestCall newCall() {
        return new RequestCall(this);
    }

    /**
     * 生成OkHttpRequest
     *
     * @return OkHttpRequest
     */
    public Request generateRequest(HttpCallback callback) {
        return buildRequest(filterBody(createBody(), callback));
    }

    protected abstract Request buildRequest(RequestBody requestBody);

    /**
     * Null or empty params leave the request builder unchanged. Otherwise every entry goes into a
     * FormBody.Builder, whose body is posted by the request builder once.
     */
    protected void applyParams() {
        // This local builder shadows the field; this.builder below is the request builder.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            this.builder.post(builder.build());
        }
    }

    public int getTimeout() {
        return timeout;
    }
}
