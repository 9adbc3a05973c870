/*
 * Fetches an ad plan for a position and hands an OnShujiaLisener a Shujia holding a title, jump
 * url, bitmap, description and meta, preferring images already on disk. On a successful plan
 * response, only the first material of the first plan is used. If its image is already cached for
 * the position, the cached entry is read back. Otherwise the image is downloaded with Universal
 * Image Loader, written to the cache with its text fields, and then delivered. Request errors,
 * parse exceptions and failed or cancelled downloads all fall back to a random cached image for
 * the same position.
 */
package com.draravio.ad.adsdk.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.JsonUtils;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;

public class ShujiaControler {
    /**
     * Position id from the latest getImg call; the cache helpers read it later on their own
     * callbacks instead of taking it as a parameter, so a second getImg before the first finishes
     * changes which position's cache the first one reads and writes.
     */
    private String posid;

    /**
     * Must run before any other method here, since it sets posid; the result arrives
     * asynchronously through sjcallback with code 1 (fresh download), 2 (from cache) or a failure
     * code 3.
     */
    public void getImg(AdTypeInfoBean bean, final OnShujiaLisener sjcallback) {
        posid = bean.getPosid();
        com.eltator.httplibs.HttpManager.get()
                .url("https://api.adsdk.example/v1/developer/getPlan?")
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .params(RsConfig.getInstance().getCommomParams())
                .addParams("pos_id", bean.getPosid())
                .build().enqueue(new RsGsonCallBack<CommomResponse>() {
            @Override
            public void onResponseError(String errorMsg, int errorCode) {
                // With no network answer, any image previously cached for this position is shown
                // instead.
                getRandomImgFromCacheAndSet(sjcallback);
            }

            @Override
            public void onResponseSucc(CommomResponse response) {
                try {
                    // Each chained get(0) throws on a null or empty plan or material list; the
                    // catch below turns that into the random cache fallback.
                    String imgUrl =response.getData().getPlan_data().get(0).getMaterial_list()
                            .get(0).getUrl();

                    String title =response.getData().getPlan_data().get(0).getMaterial_list()
                            .get(0).getTitle();
                    String jump_url = response.getData().getPlan_data().get(0).getClick_url();

                    String des = response.getData().getPlan_data().get(0).getMaterial_list()
                            .get(0).getDescription();

                    String metajson = JsonUtils.toJson(response.getData().getPlan_data().get(0).getMaterial_list()
                            .get(0).getMeta());
                    //通过链接获取缓存图片bean
                    if (RsFileUtils.imageIsExist(posid, imgUrl)) {
                        // When the image is already on disk, only the meta is rewritten before
                        // reading the entry back, so fresh meta is delivered while title, jump url
                        // and description keep their cached values.
                        RsFileUtils.putMetaToCache(posid,metajson,imgUrl);
                        // 本地存在 ,  去Disk搜索返回.
                        getImgFromCacheAndSet(imgUrl, sjcallback);
                    } else {
                        // 去网络请求
                        getNetworkImg(imgUrl, title,jump_url, des, metajson, sjcallback);
                    }

                }catch (Exception e){
                    RsLogUtils.e( e.getMessage());
                    e.printStackTrace();
                    // Any parse or cache failure degrades to a random cached image rather than
                    // reaching the caller as an error.
                    getRandomImgFromCacheAndSet(sjcallback);

                }

            }
        });

    }

    /**
     * 加载网络图片, 完成后缓存到本地.
     *
     * @param uri
     * @param sjcallback
     */
    private void getNetworkImg(final String uri, final String title, final String jumpUrl, final String description,
                               final String meta,
                               final OnShujiaLisener sjcallback) {
        // The bitmap is loaded without a target view and comes back through onLoadingComplete,
        // which then caches it and calls back.
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation are handled alike: fall back to a random cached image
                // for posid.
                getRandomImgFromCacheAndSet(sjcallback);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 请求完成后.调用
                setImageWhenLoadingComplete(uri,title, jumpUrl, description, loadedImage,meta, sjcallback);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                getRandomImgFromCacheAndSet(sjcallback);
            }
        });

    }


    /**
     * 请求完毕后缓存 ,图片 ,描述, imgurl, 标题 .
     *
     * @param jumpUrl
     * @param description
     * @param loadedImage
     * @param sjcallback
     */
    private void setImageWhenLoadingComplete(final String imgurl, final String title, final String jumpUrl, final String description,
                                             final Bitmap loadedImage,
                                             final String meta,
                                             final OnShujiaLisener sjcallback) {
        // The Shujia is built from the in-memory values rather than re-read from disk;
        // onsBackGround returns null, and onsPostExecute does not read its argument.
        new RsFileAsyncUtil<BitmapTypeBean>() {
            @Override
            public void onsPostExecute(BitmapTypeBean result) {
                // 回调,
                Shujia shujia = new Shujia(title, jumpUrl, title, loadedImage, description, meta);
                // Code 1 tells the listener the image came from the network rather than the cache.
                sjcallback.onShujiaSuccess(shujia, 1);
            }

            @Override
            public BitmapTypeBean onsBackGround() {
                //缓存
                RsFileUtils.putImageToCache(posid, loadedImage, imgurl);
                RsFileUtils.putTitleToCache(posid,title,imgurl);
                RsFileUtils.putJumpToCache(posid, jumpUrl, imgurl);
                RsFileUtils.putDescriptionToCache(posid, description, imgurl);
                RsFileUtils.putMetaToCache(posid,meta,imgurl);
                return null;
            }
        }.executeFile();
    }


    /**
     * 从缓存本地寻找
     * true 任取一张,
     * false 取指定的一张.
     *
     * @param imgUrl
     */
    private void callbackImg(final String imgUrl, final boolean israndom, final OnShujiaLisener sjcallback) {

        new RsFileAsyncUtil<BitmapTypeBean>() {
            @Override
            public void onsPostExecute(BitmapTypeBean result) {
                // Code 2 marks a cache hit; a missing entry or missing bitmap becomes failure code
                // 3, the only failure this class reports.
                super.onsPostExecute(result);

                if (result != null && result.getBitmap() != null) {
                    Shujia shujia = new Shujia(result.getTitle(), result.getJumpurl(), result.getImgName(), result.getBitmap(), result.getDes(), result.getMeta());

                    sjcallback.onShujiaSuccess(shujia, 2);
                } else {
                    sjcallback.onShujiaFail(3);
                }

            }

            @Override
            public BitmapTypeBean onsBackGround() {
                BitmapTypeBean diskBitmap;
                // In random mode imgUrl is ignored, so getRandomImgFromCacheAndSet can pass null.
                if (israndom) {
                    // 返回随机的一个
                    diskBitmap = RsFileUtils.getDiskRandomBitmap(posid);

                } else {
                    diskBitmap = RsFileUtils.getDiskBitmap(posid, imgUrl);
                }
                if (diskBitmap != null && diskBitmap.getBitmap() != null) {
                    // Text fields are looked up by the image name of the bitmap actually found, so
                    // a randomly chosen image still gets its own title, jump url, description and
                    // meta.
                    String jump = RsFileUtils.getJump(posid, diskBitmap.getImgName());
                    String title = RsFileUtils.getTitle(posid, diskBitmap.getImgName());
                    String description = RsFileUtils.getDescription(posid, diskBitmap.getImgName());
                    String meta = RsFileUtils.getMeta(posid, diskBitmap.getImgName());
                    diskBitmap.setTitle(title);
                    diskBitmap.setDes(description);
                    diskBitmap.setJumpurl(jump);
                    diskBitmap.setMeta(meta);
                }
                return diskBitmap;
            }
        }.executeFile();
    }


    private void getRandomImgFromCacheAndSet(OnShujiaLisener sjcallback) {
        callbackImg(null, true, sjcallback);

    }

    /**
     * 根据url  获得图片.
     *
     * @param imgUrl
     * @param sjcallback
     */
    private void getImgFromCacheAndSet(final String imgUrl, final OnShujiaLisener sjcallback) {
        callbackImg(imgUrl, false, sjcallback);
    }
}
