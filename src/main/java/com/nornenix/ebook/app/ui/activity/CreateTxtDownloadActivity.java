/*
 * Turns a typed title and address into a download task, or falls back to the in-app browser.
 * createDownloadTask rejects an empty address or one not starting with http or HTTP, and sends
 * addresses that ResourceUtils treats as neither txt nor zip to WebSiteActivity. Otherwise it
 * takes the file name from the title or the address, URL-decodes it and makes sure it ends in the
 * matching extension. When DownloadService accepts the TaskInfo, the activity reports RESULT_OK,
 * opens DownloadNavigator and finishes.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DownloadNavigator;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CreateTxtDownloadActivity extends BaseActivity {

    private AppCompatEditText titleEdit;
    private AppCompatEditText urlEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_download_txt);
        initViews();
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_create_download_txt_actionbar, R.string.create_txt_download_task_txt);
        titleEdit = (AppCompatEditText) findViewById(R.id.create_download_title_txt);
        urlEdit = (AppCompatEditText) findViewById(R.id.create_download_url_txt);
        findViewById(R.id.create_download_file_bt).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                createDownloadTask();
            }
        });
    }

    /**
     * 生成下载任务
     */
    private void createDownloadTask() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(R.string.create_txt_download_txt_notnull_txt);
        } else if (!(url.startsWith("http") || url.startsWith("HTTP"))) {
            ToastUtils.show(R.string.create_txt_download_txt_url_error_txt);
        } else {
            if (!ResourceUtils.isTxtFile(url) && !ResourceUtils.isZipFile(url)) {
                // 无法直接下载，直接进入网页观看并下载
                WebSiteActivity.start(this, "", url);
                return;
            }
            // 生成文件名
            if (TextUtils.isEmpty(title)) {
                // 使用url作为文件名
                try {
                    int startIndex = url.contains("/") ? url.lastIndexOf("/") + 1 : 0;
                    int endIndex = url.contains(".") ? url.lastIndexOf(".") : 0;
                    title = url.substring(startIndex, endIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(title)) {
                try {
                    // 首先将将url解码
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 添加拓展名
            if (ResourceUtils.isTxtFile(url)) {
                if (!ResourceUtils.isTxtFile(title)) {
                    title += ".txt";
                }
            } else if (!ResourceUtils.isZipFile(title)) {
                title += ".zip";
            }
            // If addTask returns false, nothing is shown and the screen stays open with the fields
            // as typed.
            if (DownloadService.addTask(new TaskInfo(title, url))) {
                setResult(RESULT_OK);
                DownloadNavigator.open(this);
                finish();
            }
        }
    }
}
