/*
 * Adds nothing to BaseAsyncTask; it only gives file work its own task type and passes the callback
 * straight to the base constructor.
 */
package com.draravio.ad.adsdk.asynctask;

/** The task RsFileAsyncUtil runs for its cache file reads and writes. */
public class FileAsyncTask<T> extends BaseAsyncTask<T> {
    public FileAsyncTask(AsyncTaskCallBack<T> loadDataCallBack) {
        super(loadDataCallBack);
    }
}
