/*
 * Callers implement this and hand it to a task; T is what the background half returns and the
 * main-thread half receives.
 */
package com.draravio.ad.adsdk.asynctask;

/** The work of a BaseAsyncTask: ondoInBackground runs off the main thread, onPostExecute on it. */
public interface AsyncTaskCallBack<T> {
    void onPostExecute(T result);

    T ondoInBackground(Object... params);
}
