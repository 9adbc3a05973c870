/*
 * Lists alternative sources for one chapter of a book and rewrites that chapter's cached text from
 * whichever source the user taps. Opening the screen triggers the pull-to-refresh handler, which
 * fetches the source list for the book name, author and chapter name and puts a local entry for
 * the chapter's current URL at the top. A tap runs a background task that fetches the chapter. It
 * either clears the cache for the current URL, unpacks a zip for the recommended source, or
 * downloads and cleans an HTML page for any other source. On success an EventBus message is posted
 * and the screen closes.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import okhttp3.Request;
import okhttp3.Response;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ChangeSourceAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.ChapterSource;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.net.HttpClientManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.net.manager.StorageManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookCache;
import com.nornenix.ebook.app.ui.book.BookChapterUtils;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ChapterParser;
import com.nornenix.ebook.app.utils.CharsetUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.FileUtils;
import com.nornenix.ebook.app.utils.ZipUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 换源页面
 */

public class ChangeSourceActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Looked up lazily on the first showLoading call, so hideLoading has nothing to hide before
     * that.
     */
    private LinearLayout loadingLayout;

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private ChangeSourceAdapter adapter;
    /**
     * Synthetic entry for the URL the chapter already uses, labelled with the default-source
     * string and always inserted as the first list item.
     */
    private ChapterSource localSource;
    /**
     * Set after the source request finishes, whether it succeeds or fails; item clicks are ignored
     * until then.
     */
    private boolean sourcesLoaded;

    /**
     * Kept so onDestroy can pass it to DownloadManager.cancel as the tag of the pending source
     * request.
     */
    private String requestUrl;
    private ChapterBean chapterBean;
    private String bookName;
    private String author;
    private String bookId;
    /**
     * Starts empty so the title and sanitizeFileName have a string when no chapterBean extra is
     * passed.
     */
    private String chapterName = "";

    private AsyncTask<Void, Void, Boolean> loadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks to landscape when the reader is not in portrait mode, so this screen matches the
        // reading orientation.
        if (!UserSettings.getInstance().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_change_source);

        Intent extras = getIntent();
        bookId = extras.getStringExtra("bookId");
        bookName = extras.getStringExtra("bookName");
        author = extras.getStringExtra("author");
        chapterBean = (ChapterBean) extras.getSerializableExtra("chapterBean");
        if (chapterBean != null) {
            chapterName = chapterBean.getName();
        }

        initViews();
        initAdapter();
    }

    @Override
    protected boolean isSwipeBackEnable() {
        // Swipe-back is offered only in portrait mode, the same condition that leaves orientation
        // unlocked in onCreate.
        return UserSettings.getInstance().isPortrait();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.change_source_actionbar, chapterName);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Without a chapterBean there is no chapter to look up, so the pull gesture loads
                // nothing.
                if (chapterBean != null) {
                    loadSources();
                }
            }
        });
    }

    private void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            if (refreshLayout != null) {
                // autoRefresh is posted to run after the layout pass; it starts the handler's
                // onRefreshBegin, which is how the first loadSources call happens.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                });
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
        }
    }

    private void initAdapter() {
        localSource = new ChapterSource();
        localSource.setUrl(chapterBean != null ? chapterBean.getUrl() : null);
        localSource.setWebName(getString(R.string.book_defult_source_txt));
        adapter = new ChangeSourceAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Starts the initial source load through the refresh handler rather than calling
        // loadSources directly.
        setRefreshing(true);
    }

    private void loadSources() {
        // The chapter name goes through sanitizeFileName before it is put in the query.
        requestUrl = ApiUrls.getUrlSourceApiUrl(bookName, author, sanitizeFileName(chapterName));
        DownloadManager.create(this, DownloadManager.RequestMethod.get)
            .url(requestUrl)
            .execute(new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        List<ChapterSource> chapterSources = GsonDataHelper.forChapterSource(data);
                        // If the response has no data array or an empty one, the adapter keeps its
                        // current list and only the refresh indicator is stopped.
                        if (chapterSources != null && chapterSources.size() > 0) {
                            int count = chapterSources.size();
                            for (int i = 0; i < count; i++) {
                                ChapterSource chapterSource = chapterSources.get(i);
                                // Moves the first entry with the recommended-source web name to
                                // the front. For example, [A, rec, B] becomes [rec, A, B], and the
                                // local entry added next gives [local, rec, A, B].
                                if ("推荐源".equals(chapterSource.getWebName())) {
                                    chapterSources.add(0, chapterSources.remove(i));
                                    break;
                                }
                            }
                            chapterSources.add(0, localSource);
                            adapter.setNewData(chapterSources);
                        }
                    }
                    setRefreshing(false);
                    sourcesLoaded = true;
                }

                @Override
                public void onFailure(String errorMsg) {
                    sourcesLoaded = true;
                    setRefreshing(false);
                }
            });
    }

    // Fetches the chapter page from the chosen source and stores the cleaned text in the book cache.
    private boolean downloadChapter(String url, String regRule, String replacement) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .tag((Object) url)
                    .get()
                    .build();
            Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                ByteArrayOutputStream bytes = null;
                BufferedInputStream in = null;
                try {
                    bytes = new ByteArrayOutputStream();
                    in = new BufferedInputStream(response.body().byteStream());
                    byte[] cache = new byte[1024];
                    int count;
                    while ((count = in.read(cache)) != -1) {
                        bytes.write(cache, 0, count);
                    }
                    in.close();
                    // The whole body is buffered first so the charset can be detected from the raw
                    // bytes before decoding.
                    String charset = CharsetUtils.detectCharset(bytes.toByteArray());
                    String content = new String(bytes.toByteArray(), charset);
                    // Line-break and paragraph tags become CRLF and &nbsp; is dropped before the
                    // source's regRule and replacement extract the chapter body, so the later
                    // split works on CRLF.
                    content = content.replaceAll("<br/>", "\r\n");
                    content = content.replaceAll("&nbsp;", "");
                    content = content.replaceAll("<br>", "\r\n");
                    content = content.replaceAll("<br />", "\r\n");
                    content = content.replaceAll("</br>", "\r\n");
                    content = content.replaceAll("<p>", "\r\n");
                    content = ChapterParser.parse(content, regRule, replacement);
                    StringBuffer sb = new StringBuffer();
                    // Each line is trimmed, empty lines and lines rejected by
                    // BookCache.isContentLine are dropped, and kept lines are indented by eight
                    // spaces. For example, ["a", "", "b"] gives "        a\r\n        b".
                    String[] lines = content.split("\r\n");
                    int length = lines.length;
                    for (int i = 0; i < length; i++) {
                        String line = lines[i];
                        line = line.trim();
                        if (TextUtils.isEmpty(line)) {
                            continue;
                        }
                        if (BookCache.isContentLine(line)) {
                            if (!TextUtils.isEmpty(line)) {
                                sb.append("        " + line);
                                // The separator is skipped only after the last split entry. If
                                // trailing entries are dropped, the text ends with CRLF.
                                if (i != (length - 1)) {
                                    sb.append("\r\n");
                                }
                            }
                        }
                    }
                    content = sb.toString();
                    // Writes to the same bookId/1 folder and chapter-oid file name that the zip
                    // branch of the click task uses.
                    FileSizeUtils.writeFile(FilePathUtils.getBookCachePath() + "/" + bookId + "/1", chapterBean.getOid() + ".txt", content);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bytes != null) {
                        bytes.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showLoading() {
        if (loadingLayout == null) {
            loadingLayout = (LinearLayout) findViewById(R.id.fragment_loading_layout);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    /**
     * Swaps characters that are not allowed in file names (colon, quote, question mark, pipe,
     * asterisk) for look-alike or blank characters.
     */
    private String sanitizeFileName(String name) {
        return name.replace(":", "：")
                .replace("\"", " ")
                .replace("\"", " ")
                .replace("?", "？")
                .replace("|", "╎")
                .replace("*", "﹡");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Clicks are ignored until a source request has finished and a chapter is known.
        if (sourcesLoaded && chapterBean != null) {
            ChapterSource chapterSource = this.adapter.getItem(position);
            final String url = chapterSource.getUrl();
            final String regRule = chapterSource.getRegRule();
            final String replacement = chapterSource.getReplacement();
            final String webName = chapterSource.getWebName();
            loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Choosing the chapter's current URL, which is the local entry, downloads
                    // nothing; it only clears that chapter's cache and counts as success.
                    if (url.equals(chapterBean.getUrl())) {
                        BookChapterUtils.clearChapterCache(bookId, chapterBean.getOid());
                        return true;
                    } else {
                        if ("推荐源".equals(webName)) {
                            // The recommended source delivers the chapter as a zip archive.
                            boolean success = false;
                            try {
                                // One timestamp names both the zip file and its unzip directory,
                                // which keeps names apart between runs.
                                String cacheFileName = System.currentTimeMillis() + ".zip";
                                File zipFile = new File(StorageManager.getInstance().getZipDir(), cacheFileName);
                                File unZipDir = new File(StorageManager.getInstance().getUnzipDir(), cacheFileName);
                                boolean downloadResult = FileUtils.downloadFile(url, zipFile);
                                if (downloadResult) {
                                    if (ZipUtils.unzip(zipFile, unZipDir, null)) {
                                        File[] listFiles = unZipDir.listFiles();
                                        if (listFiles != null && listFiles.length > 0) {
                                            // Only the first file that listFiles returns is read;
                                            // its detected charset decodes it before it is written
                                            // to the chapter cache.
                                            File in = listFiles[0];
                                            if (in != null && in.exists()) {
                                                String absolutePath = in.getAbsolutePath();
                                                String charset = CharsetUtils.detectFileCharset(absolutePath);
                                                String content = FileUtils.readText(in, charset);
                                                FileSizeUtils.writeFile(FilePathUtils.getBookCachePath() + "/" + bookId + "/1", chapterBean.getOid() + ".txt", content);
                                                success = true;
                                            }
                                            try {
                                                in.delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }

                                try {
                                    // The temporary zip and its extraction folder are removed
                                    // whether or not the chapter was stored.
                                    zipFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    unZipDir.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return success;
                        } else {
                            boolean downloadResult = downloadChapter(url, regRule, replacement);
                            if (downloadResult) {
                                return true;
                            }
                        }

                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onResult(result);
                }

                protected void onResult(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        hideLoading();
                        // On success, listeners of CHANGE_SOURCE_KEY are notified before the
                        // screen closes; on failure the screen stays open with a load-failed
                        // toast.
                        if (result) {
                            EventMessage message = new EventMessage<>();
                            message.setKey("CHANGE_SOURCE_KEY");
                            EventBus.getDefault().post(message);
                            finish();
                        } else {
                            ToastUtils.show(R.string.tips_loadfaild_txt);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Runs on the thread pool executor, so the task does not wait behind other AsyncTasks
            // on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global showing flag and cancels a source request still in flight for
        // requestUrl.
        ReadSettings.isChangeSourceShowing = false;
        DownloadManager.cancel((Object) requestUrl);
    }
}
