/*
 * A background service that downloads a list of image URLs into a per-folder image directory on
 * external storage. Each start must supply both extras, a folder name and a URL list. saveKPImages
 * creates the directory and resets the shared index, then startDownload fetches the URLs from the
 * last entry to the first. Each callback decrements indexDown and calls startDownload again, so
 * within one start the requests run one after another. Once the list is empty or the index falls
 * below zero, the service stops itself.
 */
package com.draravio.ad.adsdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.eltator.httplibs.callback.BitmapCallback;
import okhttp3.Call;

import java.io.File;
import java.util.List;

/**
 * Downloads each image URL in the list into an img folder under draravioAdFiles/<fileName> on
 * external storage, one request at a time.
 */
public class DownLoadService extends Service {

    private List<String> imgList;
    private String fileName;
    /**
     * Position of the next URL to process. It counts down from the last index to -1 and is shared
     * by every download callback.
     */
    private int indexDown=0;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent!=null){
            fileName = intent.getStringExtra("fileName");
            imgList = intent.getStringArrayListExtra("list");
            // Each start replaces fileName and imgList, and saveKPImages resets indexDown. Any
            // callback still pending from an earlier start reads these same fields.
            saveKPImages();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建图片保存目录
     * 开始下载图片
     */
    private void saveKPImages() {
        // If either extra is missing, the service logs an error and returns without calling
        // stopSelf.
        if (imgList==null||fileName==null){
            RsLogUtils.e("DownLoadService:the data is null");
            return;

        }
        // The chain starts at the end of the list. For example, three URLs are handled at indices
        // 2, 1 and 0, and -1 ends the chain.
        indexDown=imgList.size()-1;
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"+ fileName+"/img/");
        // mkdirs also creates any missing parent folders, and its result is not checked.
        if (!file.exists()) file.mkdirs();
        startDownload();
    }

    /**
     * 下载图片，下载完毕后递归下载
     */
    private void startDownload() {
        try {
            // An empty list or an exhausted index ends the work by stopping the service.
            if (imgList.size()!=0&&indexDown>=0){
                final String imgUrl = imgList.get(indexDown);
                // A URL that imageIsExist already reports for this folder is skipped without a
                // request.
                if (!RsFileUtils.imageIsExist(fileName,imgUrl)){
                    final String suffix = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                    com.eltator.httplibs.HttpManager.get().url(imgList.get(indexDown)).build().enqueue(new BitmapCallback() {
                        @Override
                        public void onError(Call request, Exception e, int id) {
                            RsLogUtils.e("startDownload onError:"+e.getMessage());
                            // On failure, the entry for this folder and URL is deleted and the
                            // chain moves to the next index without retrying. One bad URL does not
                            // stop the rest.
                            RsFileUtils.deleteImg(fileName,imgUrl);
                            indexDown--;
                            startDownload();
                        }


                        @Override
                        public void onResponse(Bitmap response, int id) {
                            // The decoded bitmap is stored under the same folder and URL that
                            // imageIsExist checks on later runs.
                            RsFileUtils.putImageToCache(fileName,response,imgUrl);
                            //本地图片列表进行更新
                            indexDown--;
                            startDownload();
                        }


                    });
                }else {
                    // Skipped URLs recurse synchronously, so a run of cached images deepens the
                    // call stack by one frame each.
                    indexDown--;
                    startDownload();
                }
            }else {
                stopSelf();
            }
        } catch (Exception e) {
            // An exception thrown while building or enqueuing a request is logged, and the chain
            // ends at that point without reaching stopSelf.
            RsLogUtils.e("DownloadService:"+e.getMessage());
            e.printStackTrace();
        }
    }

}
