/*
 * Settings screen that shows the app version (with an optional patch number read from the
 * database) and the size of cached chapter files. It also offers entries to open the disclaimer,
 * check for a new version and clear two kinds of cache. Sizing and clearing run as AsyncTasks: the
 * background step touches files and LitePal tables, and the UI step updates the size label or
 * hides the loading dialog. The two clear actions first ask for confirmation through
 * showTipDialog. One lazily built loading dialog is shared by both clear tasks and by the
 * presenter's showLoading and hideLoading calls.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.display.AppDataManager;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.CacheFailedBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.ad.AdContract;
import com.nornenix.ebook.app.mvp.ad.AdPresenter;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.CacheFileUtils;
import com.nornenix.ebook.app.utils.ChannelUtils;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the View2 side of the ad/update contract, so the presenter can drive the loading dialog
 * and obtain this Activity.
 */
public class SetActivity extends BaseActivity implements AdContract.View2 {
    /**
     * Assigned only through setPresenter; checkNewVersion calls it right after constructing an
     * AdPresenter, so it must already be set by then.
     */
    private AdContract.Presenter  presenter;

    private TextView softVersionTxt;
    private TextView diskCacheSizeTxt;
    /**
     * Created in initView before calculateCacheSize starts, because both cache tasks read the
     * collected-book list through it.
     */
    private BookDao cacheManager;

    /**
     * Null until the first showLoadingMessage call builds it, which is why hideLoading checks for
     * null.
     */
    private Dialog loadingDialog;

    /******************************************************************************
     ********************************Activity Lifecycle****************************
     ******************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        initView();
    }

    /******************************************************************************
     **********************************UI Operation********************************
     ******************************************************************************/
    private void initView() {
        // Toolbar title only; getToolBarMenuView returns 0 so no menu is attached.
        initTopBarOnlyTitle(R.id.set_actionbar, R.string.setting_title_txt);

        softVersionTxt = (TextView) findViewById(R.id.set_soft_version_txt);
        diskCacheSizeTxt = (TextView) findViewById(R.id.set_disk_cache_size_txt);

        //soft version
        String versionName = "v" + ChannelUtils.getVersionName(this);
        // The version code becomes the suffix of the patch lookup key below.
        String versionCode = String.valueOf(ChannelUtils.getVersionCode(this));

        CacheBean cacheBean;
        try {
            // A patch number is stored per version code in a CacheBean row whose url is the key
            // text plus the code. For version name 2.1, code 15 and a row whose data is "3", the
            // label reads v2.1_3. A missing row leaves the plain name; non-numeric data makes
            // parseInt throw, which is caught and also leaves the name unchanged.
            cacheBean = DataSupport.where("url = ?", "APP_PATCH_VERSION_KEY" + versionCode)
                    .findFirst(CacheBean.class);
            if (cacheBean != null) {
                versionName += "_" + Integer.parseInt(cacheBean.getData());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        softVersionTxt.setText(versionName);

        findViewById(R.id.set_disclaimer_layout).setOnClickListener(clickListener);
        findViewById(R.id.set_checknew_layout).setOnClickListener(clickListener);
        findViewById(R.id.clear_disk_cache_layout).setOnClickListener(clickListener);
        findViewById(R.id.clear_other_cache_layout).setOnClickListener(clickListener);

        cacheManager = new BookDao();

        // Starts the background size calculation; the label is only filled in later by its
        // onPostExecute.
        calculateCacheSize();

        // three taps within 500 ms show the channel name
        findViewById(R.id.set_buttom_view).setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last three tap times. It starts as zeros, so the 500 ms test
            // cannot pass before three real taps.
            long[] mHits = new long[3];

            @Override
            public void onClick(View v) {
                // Shift older times left and put the newest last: with taps at 1000, 1200 and 1400
                // ms the array becomes [1000, 1200, 1400], and 1400 - 1000 = 400 ms passes the 500
                // ms test.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHits[0] <= 500) {
                    String channel = ChannelUtils.getChannel(AppGlobals.getApplication());
                    ToastUtils.show(channel);
                }
            }
        });
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            Intent intent;
            // Routing is by view id; ids not listed here are ignored.
            switch (v.getId()) {
                case R.id.set_disclaimer_layout:
                    intent = new Intent(SetActivity.this, DisclaimerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.set_checknew_layout:
                    checkNewVersion();
                    break;
                case R.id.clear_disk_cache_layout:
                    // Clearing runs only after the user confirms in the dialog; cancelling does
                    // nothing.
                    showTipDialog(SetActivity.this, ResourceUtils.getString(R.string.tips_id_local_clear_txt), new DialogTips.OnOkListener() {
                        @Override
                        public void onOk() {
                            clearDiskCache();
                        }
                    });
                    break;
                case R.id.clear_other_cache_layout:
                    showTipDialog(SetActivity.this, ResourceUtils.getString(R.string.tips_id_local_clear_other_cache_txt), new DialogTips.OnOkListener() {
                        @Override
                        public void onOk() {
                            clearOtherCache();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Sums the cache size of every collected book that is not a local file, then formats the byte
     * count for the label. A null or empty list yields zero. An exception while listing or
     * measuring stops the loop, and the partial sum gathered so far is still shown.
     */
    private void calculateCacheSize() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long cacheSize = 0;
                try {
                    List<CollectBook> collectBooks = cacheManager.findAllCollectBooks();

                    if (collectBooks != null && collectBooks.size() > 0) {
                        for (CollectBook collectBook : collectBooks) {
                            // Local books have no separate cache files, so they are left out here
                            // and in clearDiskCache alike.
                            if (!collectBook.isLocalBook(collectBook.getFileType())) {
                                cacheSize += CacheFileUtils.getCacheSize(collectBook.getCollectId());
                            }
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                return FileSizeUtils.formatSize(cacheSize);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the label can be updated directly.
                diskCacheSizeTxt.setText(result);
            }

        }.executeOnExecutor(AppGlobals.executor);
    }

    private void checkNewVersion() {
        // The new presenter is not kept in a local; the call below goes through the field that
        // setPresenter fills.
        new AdPresenter(this);
        presenter.checkNewVersion(true);
    }

    /**
     * Shows the loading dialog, then on a pool thread clears ad data and the app data cache and
     * deletes the cached files of non-local books. It then resets every CollectBook row, drops all
     * CacheFailedBean rows and refreshes app data. An exception skips the remaining steps, but the
     * UI step still runs.
     */
    private void clearDiskCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // showLoadingMessage creates the dialog if needed, so it has to run before show().
                showLoadingMessage(ResourceUtils.getString(R.string.tips_clear_in_txt));
                loadingDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AdDataCleaner.getInstance().clean(null);
                    AppDataManager.getInstance().clearCache();

                    List<CollectBook> collectBooks = cacheManager.findAllCollectBooks();

                    if (collectBooks != null && collectBooks.size() > 0) {
                        for (CollectBook collectBook : collectBooks) {
                            if (!collectBook.isLocalBook(collectBook.getFileType())) {
                                CacheFileUtils.deleteCache(collectBook.getCollectId());
                            }
                        }
                    }

                    // With the files gone, every collected book's progress is reset to 0 and its
                    // state to 1 in one bulk update.
                    ContentValues values = new ContentValues();
                    values.put("progress", 0);
                    values.put("state", 1);
                    DataSupport.updateAll(CollectBook.class, values);

                    // Failed-download records are dropped as a whole, since their cached chapters
                    // no longer exist.
                    DataSupport.deleteAll(CacheFailedBean.class);

                    AppDataManager.getInstance().refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aBoolean) {
                try {
                    hideLoading();
                    // Recomputes the size so the label reflects the deletion.
                    calculateCacheSize();
                    ToastUtils.show(R.string.tips_clear_finish_txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes only CacheBean rows whose clear column equals "true"; other rows stay. The size
     * label is left alone because this task touches no files.
     */
    private void clearOtherCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showLoadingMessage(ResourceUtils.getString(R.string.tips_clear_in_txt));
                loadingDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DataSupport.deleteAll(CacheBean.class, "clear = ?", "true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aBoolean) {
                try {
                    hideLoading();
                    ToastUtils.show(R.string.tips_clear_finish_txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    /******************************************************************************
     **********************************Override***********************************
     ******************************************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        // Passing null makes showLoadingMessage fall back to the default hold-on text.
        showLoadingMessage(null);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on first use as non-cancelable, with no outside-touch dismissal and a
     * transparent window background, then sets its message. An empty message becomes the default
     * hold-on string. Exceptions are logged and swallowed.
     */
    private void showLoadingMessage(String msg) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.progress_dialog);
                loadingDialog.setContentView(R.layout.dialog_loading_layout);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (TextUtils.isEmpty(msg)) {
                msg = ResourceUtils.getString(R.string.progress_dialog_holdon);
            }

            TextView msgtv = (TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg);
            msgtv.setText(msg);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AdContract.Presenter presenter) {
        // Called back by the presenter; checkNewVersion depends on this having run before it uses
        // the field.
        this.presenter = presenter;
    }
}
