/*
 * Shows ad images through the Universal Image Loader singleton. init configures the library, and
 * it has to run before any image request goes through ImageLoader.getInstance(). loadAdImage picks
 * a URL for the screen density, records the request in a map keyed by that URL, and starts the
 * asynchronous display. MyImageLoadingListener forwards the library's completion callback to the
 * caller's OnLoadImageListener. isAdViewImage answers from the same map, so it only knows URLs
 * that went through loadAdImage on this instance.
 */
package com.xyz.mobads.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xyz.mobads.sdk.AdManager;
import com.xyz.mobads.sdk.bean.BqAdView;

import java.util.HashMap;
import java.util.Map;

public class BqImageLoader {
    private static BqImageLoader mInstance;
    /**
     * Default ad image options: cached on disk but not in memory, and decoded as RGB_565, which
     * uses 2 bytes per pixel instead of 4 for ARGB_8888. The view keeps its current drawable until
     * the new image arrives.
     */
    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();


    /**
     * Maps each URL requested through loadAdImage to its request record. This class only adds
     * entries, so a later request for the same URL replaces the earlier record and the URL stays
     * known to isAdViewImage.
     */
    private Map<String, ObjHelper> mObjHelpers = new HashMap<>();

    /**
     * Lazily creates the shared instance and checks again inside the class lock, so a thread that
     * waited on the lock reuses the instance another thread just created.
     */
    public static BqImageLoader getInstance() {
        if (mInstance == null) {
            synchronized (BqImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new BqImageLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sets up the library-wide loader: three worker threads below normal priority, and one size
     * per image in memory. The LRU memory cache is 5 * 1024 * 1024 = 5,242,880 bytes and the disk
     * cache is 100 MB. AuthImageDownloader does the fetching.
     */
    public void init(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(100 * 1024 * 1024)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new AuthImageDownloader(context));
        ImageLoader.getInstance().init(builder.build());
    }

    public void loadAdImage(String zoneid, BqAdView adBean, ImageView imageView, String adType, long displayTime, OnLoadImageListener listener) {
        loadAdImage(zoneid, adBean, imageView, adOptions, adType, displayTime, listener);
    }

    /**
     * Resolves the URL first; when it is null or empty, nothing is loaded and the listener is
     * never called. Otherwise the URL is registered before the display starts, so isAdViewImage
     * already returns true while the image is still loading.
     */
    public void loadAdImage(String zoneid, BqAdView adBean, ImageView imageView, DisplayImageOptions options, String adType, long displayTime, OnLoadImageListener listener) {
        String adImageUrl = getAdImageUrl(adBean);
        if (!TextUtils.isEmpty(adImageUrl)) {
            ObjHelper objHelper = new ObjHelper(adImageUrl, zoneid, adBean, listener);
            mObjHelpers.put(adImageUrl, objHelper);
            setImage(adImageUrl, imageView, options, listener);
        }
    }

    /**
     * Blocks the calling thread until the image is decoded, using adOptions and the same
     * density-based URL choice as loadAdImage.
     */
    public Bitmap loadImage(BqAdView adBean) {
        return ImageLoader.getInstance().loadImageSync(getAdImageUrl(adBean), adOptions);
    }

    public void setImage(String url, ImageView imageView, DisplayImageOptions options) {
        setImage(url, imageView, options, null);
    }

    /**
     * Wraps the listener only when one is given. Exceptions thrown while starting the request are
     * printed and swallowed, and in that case the caller gets no callback.
     */
    public void setImage(String url, ImageView imageView, DisplayImageOptions options, OnLoadImageListener listener) {
        try {
            MyImageLoadingListener imageLoadingListener = null;
            if (listener != null) {
                imageLoadingListener = new MyImageLoadingListener(listener);
            }
            ImageLoader.getInstance().displayImage(url, imageView, options, imageLoadingListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the URL for the density level reported by AdManager. It falls back to getImgurl()
     * when that URL is null or empty, or when the level matches no branch. Example: on hdpi with
     * an empty high-density URL the result is getImgurl(). If an exception occurs, such as a null
     * bean, it is printed and the method returns url as it stood, possibly null.
     */
    public String getAdImageUrl(BqAdView adBean) {
        String url = null;
        try {
            AdManager.DpiLevel dpiLevel = AdManager.getInstance().getScreenDpi();
            if (dpiLevel == AdManager.DpiLevel.ldpi) {
                url = adBean.getLimgurl();
            } else if (dpiLevel == AdManager.DpiLevel.mdpi) {
                url = adBean.getMimgurl();
            } else if (dpiLevel == AdManager.DpiLevel.hdpi) {
                url = adBean.getHimgurl();
            } else if (dpiLevel == AdManager.DpiLevel.xhdpi) {
                url = adBean.getXhimgurl();
            } else if (dpiLevel == AdManager.DpiLevel.xxhdpi) {
                url = adBean.getXxhimgurl();
            } else if (dpiLevel == AdManager.DpiLevel.xxxhdpi) {
                url = adBean.getXxhimgurl();
            }
            if (TextUtils.isEmpty(url)) {
                url = adBean.getImgurl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reports only successful completion. Failures and cancellations fall through to the empty
     * SimpleImageLoadingListener methods and never reach the OnLoadImageListener.
     */
    public class MyImageLoadingListener extends SimpleImageLoadingListener {
        private OnLoadImageListener mOnLoadImageListener;

        public MyImageLoadingListener(OnLoadImageListener onLoadImageListener) {
            this.mOnLoadImageListener = onLoadImageListener;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (mOnLoadImageListener != null) {
                mOnLoadImageListener.onSuccess();
            }
        }
    }


    /**
     * True only for URLs registered by loadAdImage; the size check returns early before the lookup
     * when nothing has been registered.
     */
    public boolean isAdViewImage(String imgUrl) {
        if (mObjHelpers.size() == 0) {
            return false;
        }
        return mObjHelpers.containsKey(imgUrl);
    }

    /**
     * Called after the library reports the ad image as loaded.
     */
    public interface OnLoadImageListener {
        void onSuccess();
    }

    /**
     * Per-URL record of an ad image request (zone id, ad bean and listener), stored as a value in
     * mObjHelpers.
     */
    private static class ObjHelper {
        private String url;
        private String zoneid;
        private BqAdView adBean;
        private OnLoadImageListener listener;

        public ObjHelper(String url, String zoneid, BqAdView adBean, OnLoadImageListener listener) {
            this.url = url;
            this.zoneid = zoneid;
            this.adBean = adBean;
            this.listener = listener;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getZoneid() {
            return zoneid;
        }

        public void setZoneid(String zoneid) {
            this.zoneid = zoneid;
        }

        public BqAdView getAdBean() {
            return adBean;
        }

        public void setAdBean(BqAdView adBean) {
            this.adBean = adBean;
        }

        public OnLoadImageListener getListener() {
            return listener;
        }

        public void setListener(OnLoadImageListener listener) {
            this.listener = listener;
        }
    }


}
