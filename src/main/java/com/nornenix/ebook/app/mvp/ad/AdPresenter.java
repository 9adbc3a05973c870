/*
 * Presenter driven from the main thread that hands blocking network work to AppGlobals.executor
 * and posts every result back through a handler bound to the main looper. loadAd refreshes the
 * settings, then checks news in the background. checkNewVersion shows loading, fetches the version
 * JSON off the main thread, then chooses between the update dialog and toasts. The view and the
 * news callback are read by the posted runnables and cleared by destroy, which also drops pending
 * posts, so results that arrive afterwards find null and are discarded.
 */
package com.nornenix.ebook.app.mvp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.callback.ResultCallback;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reloads the ad settings, checks for unread news and for a newer app version. The constructor
 * registers itself with the view through setPresenter.
 */
public class AdPresenter implements AdContract.Presenter {
    private AdContract.View2 view;
    private ResultCallback newsCallback;
    /**
     * Every result is posted through this main-looper handler, so the view is touched only on the
     * main thread and destroy can clear whatever is still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdPresenter(AdContract.View2 view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadAd(boolean showLoading) {
        reloadAd(showLoading);
        // The news fetch blocks on the network, so it runs on the executor rather than the calling
        // thread.
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                checkNews();
            }
        });
    }

    /** Fetches the settings again, so placements and switches follow the server. */
    @Override
    public void reloadAd(boolean showLoading) {
        AdConfig.getInstance().loadConfig(handler, null);
    }

    @Override
    public void refreshAd() {
        reloadAd(false);
    }

    @Override
    public void setNewsCallback(ResultCallback callback) {
        newsCallback = callback;
    }

    /** Reports the unread news, if there are any, to the news callback on the main thread. */
    private void checkNews() {
        // The second argument true caches the answer as a row and falls back to it when the
        // request fails, so unread news can still be reported offline.
        JSONObject json = DownloadManager.fetchJson(ApiUrls.getNewsIndexUrl(), true);
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) {
            return;
        }
        final List<News> unread = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            // A malformed element is logged and skipped so the rest still load; for example, an
            // element that is not an object makes optJSONObject return null, toString then throws,
            // and only that entry is lost.
            try {
                News news = gson.fromJson(array.optJSONObject(i).toString(), News.class);
                if (!news.isRead()) {
                    unread.add(news);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!unread.isEmpty()) {
            // Posted only when something is unread; newsCallback is read when the runnable runs,
            // so a callback set or cleared in the meantime is respected.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newsCallback != null) {
                        newsCallback.onResult(unread);
                    }
                }
            });
        }
    }

    /**
     * Reads {"data":{"versioncode","versionname","url","content"}} from the version URL. A newer
     * version is offered in a dialog; with showTips the up-to-date case and failures are told too.
     */
    @Override
    public void checkNewVersion(final boolean showTips) {
        // The spinner and the result toasts appear only when showTips is set; a silent check shows
        // only the dialog for a newer version.
        if (showTips && view != null) {
            view.showLoading();
        }
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                // false means the version answer is not cached, so a failed request yields null
                // and leads to the failure branch.
                JSONObject json = DownloadManager.fetchJson(ApiUrls.getVersionUrl(), false);
                final JSONObject data = json == null ? null : json.optJSONObject("data");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // destroy may have run while the request was in flight; nothing is shown
                        // then.
                        if (view == null) {
                            return;
                        }
                        if (showTips) {
                            view.hideLoading();
                        }
                        Activity activity = view.getActivity();
                        if (data == null) {
                            if (showTips) {
                                ToastUtils.show("Update check failed");
                            }
                        } else if (data.optInt("versioncode") > ChannelUtils.getVersionCode(activity)) {
                            showUpdateDialog(activity, data);
                        } else if (showTips) {
                            ToastUtils.show("You have the latest version");
                        }
                    }
                });
            }
        });
    }

    private void showUpdateDialog(final Activity activity, final JSONObject data) {
        // The activity can finish while the check runs; showing a dialog on it then is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogTips dialog = new DialogTips(activity, "New version " + data.optString("versionname"), data.optString("content"));
        dialog.setOkListener(new DialogTips.OnOkListener() {
            @Override
            public void onOk() {
                AppUtils2.openAdUrl(activity, data.optString("url"));
            }
        });
        dialog.show();
    }

    @Override
    public void destroy() {
        // A null token removes every pending post on this handler, including news and version
        // results not yet delivered.
        handler.removeCallbacksAndMessages(null);
        view = null;
        newsCallback = null;
    }
}
