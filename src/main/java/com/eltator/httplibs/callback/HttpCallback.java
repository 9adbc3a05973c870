/*
 * Base of every callback, typed by what parseNetworkResponse produces.
 */
package com.eltator.httplibs.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the network thread; onError and onResponse on the main thread.
 */
public abstract class HttpCallback<T> {

    /**
     * A no-op hook that HttpManager.execute does not call.
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * May throw or return null; HttpManager reports both through onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
