package com.xyz.mobads.sdk.imageloader;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader that sends the user:password of an image URL (http://user:pass@host/...) as
 * HTTP basic authentication.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        String userInfo = Uri.parse(url).getUserInfo();
        if (userInfo != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        return connection;
    }
}
