/*
 * Lets a subclass run onsBackGround through a FileAsyncTask and receive its result, cast to T, in
 * onsPostExecute, which does nothing unless overridden.
 */
package com.draravio.ad.adsdk.utils;

import android.os.AsyncTask;

import com.draravio.ad.adsdk.asynctask.AsyncTaskCallBack;
import com.draravio.ad.adsdk.asynctask.FileAsyncTask;

public abstract class RsFileAsyncUtil<T>{

    private FileAsyncTask fileAsyncTask;
    public void executeFile(){
        fileAsyncTask = new FileAsyncTask<>(new AsyncTaskCallBack() {
            @Override
            public void onPostExecute(Object result) {
                onsPostExecute((T) result);
            }

            @Override
            public T ondoInBackground(Object... params) {
                return onsBackGround();
            }
        });
        // The shared thread pool lets several file tasks run at once instead of in a queue; the ""
        // argument is not read by the callbacks.
        fileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public abstract T onsBackGround();

    public void onsPostExecute(T bytes){}
}
