/*
 * Collects url, tag, headers and params, then build() folds the params into the URL query and
 * wraps the result as a SimpleRequest call. Insertion-ordered maps keep headers and params in the
 * order added. A repeated key keeps its first position but takes its last value.
 */
package com.eltator.httplibs.builder;

import com.eltator.httplibs.request.RequestCall;
import com.eltator.httplibs.request.SimpleRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET request; the params go into the URL query.
 */
public class GetBuilder {
    private String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestCall build() {
        // the params travel in the query, so the request gets no form params
        return new SimpleRequest(appendParams(url, params), tag, headers, null, 0).newCall();
    }

    static String appendParams(String url, Map<String, String> params) {
        // A null url or empty params returns url exactly as given.
        if (url == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char last = url.charAt(url.length() - 1);
        // Picks the joiner: "/plan" gets "?", "/plan?a=1" gets "&", and "/plan?" or "/plan?a=1&"
        // get nothing.
        if (!url.contains("?")) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value becomes an empty one, e.g. "key="; keys and values are
                // form-encoded, so a space becomes +.
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so this branch is not reached.
            throw new AssertionError(e);
        }
        // Drops the & after the last pair: {os=android, id=7} on "/plan" gives
        // "/plan?os=android&id=7".
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
