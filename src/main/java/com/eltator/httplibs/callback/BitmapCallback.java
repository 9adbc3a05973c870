/*
 * Decodes the body straight from its stream into a Bitmap on the network thread; an undecodable
 * body gives null, which HttpManager turns into an error.
 */
package com.eltator.httplibs.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends HttpCallback<Bitmap> {
    @Override
    public Bitmap parseNetworkResponse(Response response, int id) {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
