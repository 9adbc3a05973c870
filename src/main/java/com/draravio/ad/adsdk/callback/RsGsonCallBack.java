/*
 * Parses each HTTP response body with Gson into the subclass's BaseData type, then sends it to
 * onResponseSucc when its code is 0 and to onResponseError otherwise. Transport failures also
 * reach onResponseError unless the call was cancelled. Subclasses only implement these two hooks.
 */
package com.draravio.ad.adsdk.callback;

import com.draravio.ad.adsdk.net.BaseData;
import com.eltator.httplibs.util.TypeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.eltator.httplibs.callback.HttpCallback;
import okhttp3.Response;

import java.io.IOException;

public abstract class RsGsonCallBack<T extends BaseData> extends HttpCallback<T> {

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // The body is read once into a string here, because an OkHttp response body can be
        // consumed only once.
        String string = response.body().string();
        T t = null;
        try {
            // Resolve the concrete generic type argument and parse the body into it
            t = (T) new Gson().fromJson(string, ((BaseData) TypeUtils.newInstance(this, 0)).getClass());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (t == null) {
            return null;
        }
        return t;
    }

    @Override
    public void onError(okhttp3.Call call, Exception e, int id) {
        // Cancelled calls end silently, with neither hook called.
        if (!call.isCanceled()) {
            // Here the request id fills the code argument, so the code seen by onResponseError is
            // a server code only when it comes from onResponse.
            onResponseError(e.getMessage().toString(), id);
        }
    }

    @Override
    public void onResponse(T response, int id) {
        // A code of 0 counts as success; any other value, such as 1, is reported with the server's
        // message and that code.
        if (response.getCode() == 0) {
            onResponseSucc(response);
        } else {
            onResponseError(response.getMsg(), response.getCode());
        }
    }

    public abstract void onResponseError(String msg, int code);

    public abstract void onResponseSucc(T data);
}
