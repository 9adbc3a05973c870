/*
 * Wraps one AbstractRequest and turns it into an OkHttp Call. execute asks the request for its
 * okhttp3.Request. It then uses the shared client from HttpManager unless a timeout was set, in
 * which case it derives a client with its own timeouts. enqueue calls execute, notifies the
 * callback and then passes this object to HttpManager.
 */
package com.eltator.httplibs.request;

import com.eltator.httplibs.HttpManager;
import com.eltator.httplibs.callback.HttpCallback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class RequestCall {
    private AbstractRequest request;
    private Call call;

    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    private OkHttpClient client;
    private Request okRequest;

    public RequestCall(AbstractRequest request) {
        this.request = request;
    }

    public Call execute(HttpCallback callback) {
        okRequest = buildOkRequest(callback);
        // Only setWriteTimeout can change these fields here. Once any of them is positive, the
        // others default to 10000 ms: write 5000 gives connect 10000, read 10000 and write 5000.
        if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) {
            call = HttpManager.getInstance().getClient().newCall(okRequest);
        } else {
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000;
            readTimeout = readTimeout > 0 ? readTimeout : 10000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000;

            client = HttpManager.getInstance().getClient().newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();

            call = client.newCall(okRequest);
        }
        return call;

    }

    private Request buildOkRequest(HttpCallback callback) {
        return request.generateRequest(callback);
    }


    /**
     * 网络请求接口
     *
     * @param callback 回调方法
     */
    public void enqueue(HttpCallback callback) {
        execute(callback);
        if (callback != null) {
            // This runs after execute, so okRequest is already built. The timeout it reports is
            // the request's own, not the fields above.
            callback.onBefore(okRequest, getRequest().getTimeout());
        }
        HttpManager.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public AbstractRequest getRequest() {
        return request;
    }

    public RequestCall setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
