package com.draravio.ad.adsdk.callback;

import com.draravio.ad.adsdk.net.BaseData;
import com.eltator.a.a_2;
import com.eltator.b.e;
import com.eltator.b.p;
import com.eltator.httplibs.b.b_2;
import com.eltator.httplibs.d.z;

import java.io.IOException;

/**
 * T must extend BaseData because onResponse reads getCode and getMsg from the parsed body.
 */
public abstract class RsGsonCallBack<T extends BaseData> extends b_2<T> {

    @Override
    public T parseNetworkResponse(z response, int id) throws IOException {
        String string = response.h().f();
        T t = null;
        try {
            // Resolve the concrete generic type argument and parse the body into it
            t = (T) new e().a(string, ((BaseData) a_2.a(this, 0)).getClass());
        } catch (p e) {
            e.printStackTrace();
        }
        // When parsing throws p, the stack trace is printed and null is returned instead of an
        // exception.
        if (t == null) {
            return null;
        }
        return t;
    }

    @Override
    public void onError(com.eltator.httplibs.d.e call, Exception e, int id) {
        if (!call.c()) {
            onResponseError(e.getMessage().toString(), id);
        }
    }

    @Override
    public void onResponse(T response, int id) {
        // Only code 0 counts as success. Note that onResponseError's second argument is the server
        // code here but the request id in onError.
        if (response.getCode() == 0) {
            onResponseSucc(response);
        } else {
            onResponseError(response.getMsg(), response.getCode());
        }
    }

    public abstract void onResponseError(String msg, int code);

    public abstract void onResponseSucc(T data);
}
