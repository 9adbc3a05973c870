/*
 * Wraps one shared OkHttpClient. GetBuilder produces a RequestCall and execute enqueues it;
 * OkHttp's worker thread parses the body through the callback, and the result or error is posted
 * to a main-looper Handler. Transport errors, bad HTTP statuses, cancellation, parser exceptions
 * and null parse results all end in onError, so onResponse only sees non-null parsed values.
 * cancelTag stops queued and running calls whose request tag matches.
 */
package com.eltator.httplibs;

import android.os.Handler;
import android.os.Looper;

import com.eltator.httplibs.builder.GetBuilder;
import com.eltator.httplibs.callback.HttpCallback;
import com.eltator.httplibs.callback.StringCallback;
import com.eltator.httplibs.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Entry point of the helper: holds the shared client and runs calls; callbacks arrive on the main thread.
 */
public class HttpManager {
    private static volatile HttpManager instance;
    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private HttpManager(OkHttpClient client) {
        // A null client gets a default OkHttpClient, so client is never null.
        this.client = client == null ? new OkHttpClient() : client;
    }

    public static synchronized HttpManager initClient(OkHttpClient client) {
        // Each call replaces the instance, so a later initClient swaps the client for every
        // following getInstance caller.
        instance = new HttpManager(client);
        return instance;
    }

    public static HttpManager getInstance() {
        // Creates an instance with a default client on first use when initClient was never called.
        return instance == null ? initClient(null) : instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void execute(RequestCall requestCall, HttpCallback callback) {
        // With no callback, a do-nothing StringCallback stands in, so the body is still read and
        // the response closed.
        final HttpCallback cb = callback != null ? callback : new StringCallback() {
            public void onError(Call call, Exception e, int id) {
            }

            public void onResponse(String response, int id) {
            }
        };
        // The value handed to every callback as id is the request's timeout.
        final int id = requestCall.getRequest().getTimeout();
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, cb, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived still reports an error instead
                    // of a result.
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled"), cb, id);
                    } else if (!response.isSuccessful()) {
                        // Non-2xx statuses, e.g. 404, become an IOException "HTTP 404" and the
                        // parser is not called.
                        sendFailure(call, new IOException("HTTP " + response.code()), cb, id);
                    } else {
                        Object result = cb.parseNetworkResponse(response, id);
                        // a parser that gives null reports an error, never onResponse(null)
                        if (result == null) {
                            sendFailure(call, new IOException("Unparsable response"), cb, id);
                        } else {
                            sendSuccess(result, cb, id);
                        }
                    }
                } catch (Exception e) {
                    sendFailure(call, e, cb, id);
                } finally {
                    // Closing here releases the connection whether parsing read the body, failed,
                    // or never ran.
                    response.close();
                }
            }
        });
    }

    private void sendFailure(final Call call, final Exception e, final HttpCallback cb, final int id) {
        handler.post(new Runnable() {
            public void run() {
                cb.onError(call, e, id);
            }
        });
    }

    private void sendSuccess(final Object result, final HttpCallback cb, final int id) {
        handler.post(new Runnable() {
            public void run() {
                cb.onResponse(result, id);
            }
        });
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // tag must be non-null since equals is called on it; calls whose request tag is null
            // are skipped.
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
