/*
 * Pairs a view with a presenter. The view exposes its activity and a loading indicator. The
 * presenter loads settings, delivers news and checks for updates, and is destroyed when done.
 */
package com.nornenix.ebook.app.mvp.ad;

import android.app.Activity;

import com.nornenix.ebook.app.callback.ResultCallback;
import com.nornenix.ebook.app.mvp.BaseView;

public interface AdContract {

    interface View2 extends BaseView<Presenter> {
        Activity getActivity();

        void showLoading();

        void hideLoading();
    }

    interface Presenter {
        void loadAd(boolean showLoading);

        void reloadAd(boolean showLoading);

        void refreshAd();

        void setNewsCallback(ResultCallback callback);

        void checkNewVersion(boolean showTips);

        void destroy();
    }
}
