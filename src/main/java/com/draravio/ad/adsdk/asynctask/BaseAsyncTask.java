/*
 * Adapts AsyncTask to a callback. doInBackground runs the callback's ondoInBackground on the
 * worker thread, and onPostExecute passes the result back on the main thread. Without a callback
 * the task logs and yields null.
 */
package com.draravio.ad.adsdk.asynctask;

import android.os.AsyncTask;

import com.draravio.ad.adsdk.utils.RsLogUtils;

public abstract class BaseAsyncTask<T> extends AsyncTask<Object,String,T> {

    private AsyncTaskCallBack<T> mLoadDataCallBack;

    public BaseAsyncTask(AsyncTaskCallBack<T> loadDataCallBack){
        mLoadDataCallBack = loadDataCallBack;
    }


    /**
     * Interrupts only an unfinished task. AsyncTask then skips onPostExecute, so the callback sees
     * no result.
     */
    public void cancelTask(){
        if(this.getStatus()!= Status.FINISHED){
            this.cancel(true);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if(mLoadDataCallBack!=null){
            mLoadDataCallBack.onPostExecute(result);
        }
    }

    @Override
    protected T doInBackground(Object... params) {
        T t = null ;
        if(mLoadDataCallBack!=null){

            t = mLoadDataCallBack.ondoInBackground(params);

        }else{
            RsLogUtils.i("mLoadDataCallBack = null");
        }

        return t;
    }

}
