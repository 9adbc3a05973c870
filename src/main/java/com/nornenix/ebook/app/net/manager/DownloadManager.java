/*
 * Wraps the shared OkHttp client from HttpClientManager for three kinds of work: blocking JSON
 * calls that return null on failure, JSON requests queued with the result handed to a callback on
 * the main thread, and file downloads written through a temporary file. All three build requests
 * that carry the URL as their tag, so cancel(url) finds them in the dispatcher's queued and
 * running lists. The blocking fetchJson can keep each good answer as a LitePal CacheBean row and
 * fall back to it when the network fails. The two builders are set up by chained setters and then
 * started with execute or start.
 */
package com.nornenix.ebook.app.net.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.net.HttpClientManager;
import com.nornenix.ebook.app.net.utils.LoadingDialog;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP facade over the shared client: blocking JSON calls (for worker threads), JSON
 * requests with a callback, and file downloads. Every request is tagged with its URL, which
 * {@link #cancel(Object)} takes.
 */
public class DownloadManager {
    public enum RequestMethod {get, post}

    /**
     * Created when the class loads and bound to the main looper; every answer to callers (JSON
     * result, download start, progress, success, error) is posted through it, so listeners may
     * touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looked up on every call rather than cached, so whatever client HttpClientManager holds at
     * that moment is the one used.
     */
    private static OkHttpClient client() {
        return HttpClientManager.getInstance().getClient();
    }

    /**
     * GET. When the first flag is set, the answer is kept as a CacheBean row keyed by url (clear
     * set, so "Clear other cache" drops it) and given back when the request fails. The other flags
     * ask nothing of the request. Null on any failure with no kept answer.
     */
    public static JSONObject fetchJson(String url, boolean... flags) {
        // The cast selects the Map overload; a bare null would fit both this boolean[] parameter
        // and the Map one.
        JSONObject json = fetchJson(url, (Map<String, String>) null);
        // No flags, or a false first flag, skips the CacheBean table entirely, so fetchJson(url)
        // behaves like the Map overload with no params.
        if (flags.length == 0 || !flags[0]) return json;
        try {
            if (json == null) {
                // Fallback path: the row kept for exactly this URL string, so a different query
                // order or a trailing slash is a different key.
                CacheBean kept = DataSupport.where("url = ?", url).findFirst(CacheBean.class);
                // Unparsable kept data throws JSONException, which the catch below prints, and the
                // method then returns the null json.
                return kept == null ? null : new JSONObject(kept.getData());
            }
            // Deleting before saving keeps at most one row per URL from this path, so findFirst
            // above reads the last answer saved here.
            DataSupport.deleteAll(CacheBean.class, "url = ?", url);
            CacheBean bean = new CacheBean();
            bean.setUrl(url);
            bean.setData(json.toString());
            bean.setTime(System.currentTimeMillis());
            bean.setClear(true);
            bean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** GET with the params in the query. Null on any failure. */
    public static JSONObject fetchJson(String url, Map<String, String> params) {
        return callJson(RequestMethod.get, url, params, null);
    }

    public static JSONObject post(String url, Map<String, String> params) {
        return callJson(RequestMethod.post, url, params, null);
    }

    /**
     * Headers go through Request.Builder.header, which replaces an earlier value of the same name
     * rather than adding a second one.
     */
    public static JSONObject post(String url, Map<String, String> params, Map<String, String> headers, boolean flag) {
        return callJson(RequestMethod.post, url, params, headers);
    }

    /**
     * Shared by all blocking calls: builds the request, runs it synchronously, and turns every
     * exception (bad URL, network error, non-2xx status, body that is not a JSON object) into a
     * printed trace and a null result. Example: a 404 makes parse throw IOException("HTTP 404"),
     * so the caller gets null.
     */
    private static JSONObject callJson(RequestMethod method, String url, Map<String, String> params, Map<String, String> headers) {
        try {
            Response response = client().newCall(buildRequest(method, url, params, headers)).execute();
            try {
                return parse(response);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static Request buildRequest(RequestMethod method, String url, Map<String, String> params, Map<String, String> headers) {
        // The raw url string is the tag whatever the method, and it is the key cancel compares
        // with equals.
        Request.Builder builder = new Request.Builder().tag(url);
        if (method == RequestMethod.post) {
            // POST sends params as a url-encoded form body; with null params the body is an empty
            // form and the request is still a POST.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            // GET parses url first (an unparsable one throws IllegalArgumentException) and appends
            // each param as an encoded query parameter after any query already in the URL, e.g.
            // /info plus action=addhit becomes /info?action=addhit.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(httpUrl.build());
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    private static JSONObject parse(Response response) throws Exception {
        // Only 2xx answers are parsed; the status code goes into the exception message, which the
        // async path passes on to onFailure.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // The body is read whole into a string and must be a JSON object; a JSON array or plain
        // text throws JSONException.
        return new JSONObject(response.body().string());
    }

    public static JsonRequest create(Context context, RequestMethod method) {
        return new JsonRequest(context, method);
    }

    public static DownloadRequest with(Context context) {
        return new DownloadRequest(context);
    }

    /** Cancels the queued or running requests tagged with tag; their callbacks are not called. */
    public static void cancel(Object tag) {
        // A null tag matches nothing, so nothing is cancelled.
        if (tag == null) return;
        // Both lists are checked because a call waits in the queued list until the dispatcher has
        // room and then moves to running. Tags are URLs, so cancel(url) stops every JSON request
        // and download for that exact URL at once.
        for (Call call : client().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Holds one request's settings; url must be set before execute, and each execute sends a new
     * call with its own loading dialog.
     */
    public static class JsonRequest {
        private final Context context;
        private final RequestMethod method;
        private String url;
        private Map<String, String> params;
        private boolean showLoading;

        JsonRequest(Context context, RequestMethod method) {
            this.context = context;
            this.method = method;
        }

        public JsonRequest url(String url) {
            this.url = url;
            return this;
        }

        public JsonRequest params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** Shows a loading dialog over the caller's screen until the answer arrives. */
        public JsonRequest showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        /** Runs asynchronously; the answer reaches the callback on the main thread. */
        public void execute(final JsonCallback callback) {
            // Built and shown on the calling thread before anything is sent, so with showLoading
            // set execute belongs on the main thread.
            final LoadingDialog dialog = showLoading ? LoadingDialog.create(context, false) : null;
            if (dialog != null) dialog.show();
            Request request;
            try {
                // A malformed URL fails here, before any call exists; the failure still goes
                // through deliver so the dialog is dismissed and onFailure arrives on the main
                // thread like any other error.
                request = buildRequest(method, url, params, null);
            } catch (Exception e) {
                deliver(dialog, callback, null, String.valueOf(e.getMessage()));
                return;
            }
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On cancellation the callback is dropped but deliver still runs, because the
                    // loading dialog has to be dismissed either way.
                    deliver(dialog, call.isCanceled() ? null : callback, null, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // parse runs on OkHttp's worker thread; only the finished JSONObject
                        // crosses to the main thread.
                        deliver(dialog, callback, parse(response), null);
                    } catch (Exception e) {
                        deliver(dialog, call.isCanceled() ? null : callback, null, String.valueOf(e.getMessage()));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        /**
         * Every outcome ends here on the main thread: dismiss first, then one of onSuccess or
         * onFailure, chosen by whether json is non-null. The error text is "null" when the
         * exception had no message, since String.valueOf is used.
         */
        private void deliver(final LoadingDialog dialog, final JsonCallback callback, final JSONObject json, final String error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (callback == null) return;
                    if (json != null) {
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Downloads url into StorageManager's download folder under fileName (default: the URL's last
     * segment). An existing file is kept and reported as done unless overwrite is set.
     */
    public static class DownloadRequest {
        /**
         * Notification channel id; on Android 8 and later the channel is created before each
         * notification is posted.
         */
        private static final String CHANNEL = "download";
        private final Context context;
        private String url;
        private String fileName;
        private boolean showNotification;
        private boolean autoInstall;
        private boolean overwrite;

        DownloadRequest(Context context) {
            // The application context is kept so a request that outlives an Activity does not hold
            // it; it is also what starts the installer, which is why that intent carries
            // FLAG_ACTIVITY_NEW_TASK.
            this.context = context.getApplicationContext();
        }

        public DownloadRequest url(String url) {
            this.url = url;
            return this;
        }

        public DownloadRequest fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequest showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        /** Opens the package installer on the file once it is downloaded. */
        public DownloadRequest autoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public DownloadRequest overwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public void start(final DownloadListener2 listener) {
            String name = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1);
            final File file = new File(StorageManager.getInstance().getDownloadDir(), name);
            // onStart is queued first on the main handler, so the listener sees it before
            // onSuccess or onError, which go to the same queue later.
            post(new Runnable() {
                public void run() {
                    listener.onStart();
                }
            });
            // An existing file ends as a success with no network call; finish still runs, so the
            // done notification and autoInstall apply to the old file.
            if (file.exists() && !overwrite) {
                finish(listener, file, null);
                return;
            }
            notifyState(file.getName(), android.R.drawable.stat_sys_download, true);
            client().newCall(new Request.Builder().url(url).tag(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelled calls end silently: finish is not called, so no listener callback
                    // and no final notification follow.
                    if (!call.isCanceled()) finish(listener, file, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // save runs on OkHttp's thread and blocks it for the whole body; finish
                        // follows only if the rename succeeded.
                        save(response, file, listener);
                        finish(listener, file, null);
                    } catch (Exception e) {
                        if (!call.isCanceled()) finish(listener, file, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void save(Response response, File file, final DownloadListener2 listener) throws IOException {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // OkHttp gives -1 when the server sends no length, and that value is passed to
            // onProgress unchanged.
            final long total = response.body().contentLength();
            // Bytes land in name.tmp and replace the target only after the body is complete, so an
            // interrupted download never leaves a half-written file under the real name.
            File tmp = new File(file.getPath() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                long done = 0, lastPost = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress is posted about once per 64 KiB, not per 8 KiB buffer, to keep the
                    // main queue short; e.g. a 200 KiB body posts near 64, 128 and 192 KiB, and
                    // the last 8 KiB show only through onSuccess.
                    if (done - lastPost >= 64 * 1024) {
                        lastPost = done;
                        // A final copy for the anonymous Runnable, since done keeps changing.
                        final long current = done;
                        post(new Runnable() {
                            public void run() {
                                listener.onProgress(current, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            // Read as (exists and delete failed) or rename failed: an old file that cannot be
            // deleted stops here without trying the rename; otherwise renameTo moves the temporary
            // file into place.
            if (file.exists() && !file.delete() || !tmp.renameTo(file)) throw new IOException("Cannot write " + file);
        }

        /**
         * Runs on whichever thread finished the work (the caller's for an existing file, OkHttp's
         * otherwise); the notification and the installer start there, and only the listener call
         * is posted to the main thread.
         */
        private void finish(final DownloadListener2 listener, final File file, final Exception error) {
            if (error == null) {
                notifyState(file.getName(), android.R.drawable.stat_sys_download_done, false);
                // The installer is started before onSuccess is posted, so by the time the listener
                // hears of success the install intent has already been sent.
                if (autoInstall) install(file);
            } else {
                notifyState(file.getName(), android.R.drawable.stat_notify_error, false);
            }
            post(new Runnable() {
                public void run() {
                    if (error == null) {
                        listener.onSuccess(file, url);
                    } else {
                        listener.onError(error, url);
                    }
                }
            });
        }

        private void install(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android 7 a file URI may not leave the app, so the installer reads a content URI.
            Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the context is the application, not an Activity; the
            // read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // A failure to start the installer is only printed; onSuccess is still posted
                // afterwards.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every state uses url.hashCode() as the id, so the start, done and error notifications
         * for one URL replace each other in place, and two downloads of the same URL share one
         * notification. The ongoing one cannot be swiped away; finished ones are auto-cancel.
         */
        private void notifyState(String title, int icon, boolean ongoing) {
            if (!showNotification) return;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
            }
            nm.notify(url.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(icon).setContentTitle(title).setOngoing(ongoing).setAutoCancel(!ongoing).build());
        }

        private static void post(Runnable r) {
            mainHandler.post(r);
        }
    }
}
