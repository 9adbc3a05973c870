/*
 * Loads images into ImageViews through the ad SDK's loader, using Universal Image Loader display
 * options. Callers pick the default options, options built per URI from a placeholder, or options
 * of their own. Every path ends in displayImageWithOptions, which tags the view with the URI,
 * skips repeats and turns relative paths into absolute URLs against the image server. The image
 * server address comes from a stored preference and falls back to the API base URL.
 */
package com.nornenix.ebook.app.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderHelper {
    /**
     * Shared options that cache in both memory and disk and show the default cover while loading,
     * for an empty URI and on failure; RGB_565 uses half the bitmap memory of ARGB_8888.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_cover).showImageForEmptyUri(R.drawable.default_cover).showImageOnFail(R.drawable.default_cover).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    // ad covers on the shelf: shown in the cover slot, kept on disk only, like the ad SDK's images
    public static DisplayImageOptions adImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_cover).showImageOnFail(R.drawable.default_cover).resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    /**
     * Lazily created map from URI to options. The placeholder given on the first call for a URI is
     * kept, so later calls for that URI with a different placeholder still show the first one.
     * Entries are never removed.
     */
    private static Map<String, DisplayImageOptions> optionsCache;

    public static void displayImage(String uri, ImageView imageView) {
        displayImageWithOptions(uri, imageView, defaultOptions, null);
    }

    public static void displayImageWithPlaceholder(String uri, ImageView imageView, int placeholderRes) {
        DisplayImageOptions displayImageOptions;
        if (optionsCache == null) {
            optionsCache = new HashMap();
        }
        if (optionsCache.containsKey(uri)) {
            displayImageOptions = optionsCache.get(uri);
        } else {
            displayImageOptions = createOptions(placeholderRes);
            optionsCache.put(uri, displayImageOptions);
        }
        displayImageWithOptions(uri, imageView, displayImageOptions, null);
    }

    public static void displayImageWithListener(String uri, ImageView imageView, int placeholderRes, BqImageLoader.OnLoadImageListener listener) {
        DisplayImageOptions displayImageOptions;
        if (optionsCache == null) {
            optionsCache = new HashMap();
        }
        if (optionsCache.containsKey(uri)) {
            displayImageOptions = optionsCache.get(uri);
        } else {
            displayImageOptions = createOptions(placeholderRes);
            optionsCache.put(uri, displayImageOptions);
        }
        displayImageWithOptions(uri, imageView, displayImageOptions, listener);
    }

    /**
     * Any exception, including a null uri failing at equals, is caught and printed, so the caller
     * never sees the failure.
     */
    public static void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options, BqImageLoader.OnLoadImageListener listener) {
        try {
            // Skip views that already show this image
            if (uri.equals(imageView.getTag())) {
                return;
            }
            // The tag is set before loading, so a second request for the same URI returns early
            // even if the first load is still running or has failed.
            imageView.setTag(uri);
            // URIs containing this host are passed on unchanged with defaultOptions, ignoring the
            // options passed in and skipping path resolution.
            if (uri.contains("zhuishushenqi.com")) {
                BqImageLoader.getInstance().setImage(uri, imageView, defaultOptions, listener);
            } else {
                BqImageLoader.getInstance().setImage(resolveImageUrl(uri), imageView, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DisplayImageOptions createOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    }

    // Resolves relative paths against the image server and encodes the file name part
    private static String resolveImageUrl(String uri) {
        // Example: "abc.jpg" has no slash, so it becomes the server address plus
        // /BookFiles/BookImages/abc.jpg; "covers/a b.jpg" is appended to the address directly,
        // then only the text after the last slash is encoded, giving covers/a%20b.jpg.
        if (!uri.startsWith("http")) {
            if (uri.contains("/")) {
                uri = getImageServiceAddress() + uri;
            } else {
                uri = getBookImageBaseUrl() + uri;
            }
        }
        try {
            return uri.substring(0, uri.lastIndexOf("/") + 1) + Uri.encode(uri.substring(uri.lastIndexOf("/") + 1, uri.length()));
        } catch (Exception e) {
            e.printStackTrace();
            return uri;
        }
    }

    public static String getBookImageBaseUrl() {
        return getImageServiceAddress() + "/BookFiles/BookImages/";
    }

    public static String getImageServiceAddress() {
        // A non-empty stored address wins; otherwise the API base URL is used.
        String localAddress = SpUtils.getInstance().getString("SP_IMAGE_SERVICE_ADDRESS_KEY", "");
        if (TextUtils.isEmpty(localAddress)) {
            return ApiUrls.getBaseUrl();
        }
        return localAddress;
    }
}
