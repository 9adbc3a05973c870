/*
 * Runs background chapter caching for novels and comics, next to an Android service whose
 * callbacks only defer to the superclass. startNovelCache and startComicCache each create one
 * AsyncTask per book, submit it to an executor kept in ThreadPoolManager, and register it in the
 * static novelCacheTasks or comicCacheTasks map; while a task is registered, a second start for
 * the same book is refused. Each task loads its saved collect record in onPreExecute and resumes
 * from the saved progress index. It then walks the chapter list, downloading what is missing,
 * retries chapters logged as failed, and writes progress and a numeric state into CacheManager and
 * the LitePal tables after each step. Both tasks stop early when the network drops or CacheManager
 * reports the book stopped, and the cancel methods unregister and cancel a task.
 */
package com.nornenix.ebook.app.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.apk.BookInfoUpdater;
import com.apk.BookRepository;
import com.apk.BookTypeChecker;
import com.apk.CacheManager;
import com.apk.CachePolicy;
import com.apk.ChapterCache;
import com.apk.ComicChapterListLoader;
import com.apk.ComicRepository;
import com.apk.DataLoader;
import com.apk.ImagePreloader;
import com.apk.NetworkUtils;
import com.apk.NovelChapterListLoader;
import com.apk.PreferenceStore;
import com.apk.SourceProvider;
import com.apk.ThreadPoolManager;
import com.apk.TimedMap;
import com.apk.UrlBuilder;
import com.apk.WebChapterParser;
import com.apk.WebSiteRepository;
import com.apk.AppConfig;
import com.apk.AppHelper;
import com.nornenix.ebook.app.bean.BatchCacheBean;
import com.nornenix.ebook.app.bean.CacheFailedBean;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.webread.entity.WebSiteBean;
import com.hjq.toast.ToastUtils;
import com.kanshusq.guge.R;
import com.manhua.data.bean.ComicBean;
import com.manhua.data.bean.ComicCacheFailedBean;
import com.manhua.data.bean.ComicChapterBean;
import com.manhua.data.bean.ComicCollectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.litepal.LitePal;

/**
 * The static maps below are shared by every caller in the process. They are written by the
 * synchronized start methods, the cancel methods and onPostExecute, which runs on the main thread.
 */
public class AppService extends Service {

    
    /**
     * Chapter ids that a caller asked a running comic task to jump to, keyed by collect id.
     * startComicCache fills it when a task already exists, and ComicCacheTask's loop reads and
     * removes the entry before each chapter.
     */
    public static TimedMap<String, String> pendingStartChapters;

    /**
     * Running novel task per collect id. startNovelCache refuses a second task for an id present
     * here, and onPostExecute or cancelNovelCache removes the entry; the map is created lazily, so
     * each reader checks for null first.
     */
    public static TimedMap<String, NovelCacheTask> novelCacheTasks;
    /**
     * Running comic task per collect id, used in the same way by startComicCache,
     * ComicCacheTask.onPostExecute and cancelComicCache.
     */
    public static TimedMap<String, ComicCacheTask>  comicCacheTasks;

    
    /**
     * Caches the chapters of one novel from a resume index onward, optionally stopping after a
     * per-book batch size, then retries chapters logged in CacheFailedBean. By the AsyncTask
     * contract, onPreExecute runs on the submitting thread before doInBackground runs on the
     * executor, so collectBook and startIndex are already set when the background work reads them;
     * onPostExecute then runs on the main thread.
     */
    public static class NovelCacheTask extends AsyncTask<Void, Void, Boolean> {

        public final String     collectId;
        public final String     name;
        /**
         * Set by onPreExecute and possibly replaced by the repository copy in doInBackground;
         * onPostExecute reads its max and progress to pick the final state.
         */
        public CollectBook      collectBook;
        /**
         * Index of the first chapter to cache. It starts as the saved progress, which counts
         * chapters already done, so it points just past them, and the batch rules may move it to
         * the reader's position.
         */
        public       int        startIndex;

        /**
         * Private, so tasks are only built by startNovelCache, which also registers them.
         */
        private NovelCacheTask(String collectId, String name) {
            this.collectId = collectId;
            this.name = name;
        }

        /**
         * Returns true only when a non-empty chapter list was obtained and walked, even if the
         * walk broke off early; an exception or an empty or null list gives false, which
         * onPostExecute turns into state -1.
         */
        @Override
        protected Boolean doInBackground(Void... Voids) {
            try {
                //首章为空时先更新书籍信息
                CollectBook book = BookRepository.getCollectBook(collectId);
                // The repository copy is preferred when present, and a missing first chapter id
                // triggers a book info refresh. With no repository record, the object from
                // onPreExecute is kept.
                if (book != null) {
                    collectBook = book;
                    if (TextUtils.isEmpty(collectBook.getFirstChapterId())) {
                        BookInfoUpdater.updateBookInfo(collectId, false);
                    }
                }
                if (collectBook == null) {
                    return false;
                }
                // State 0 is saved as soon as work starts, replacing the 3 written in
                // onPreExecute.
                collectBook.setState(0);
                CacheManager.getInstance()
                            .saveCollectBook(collectBook);
                //拿到本书的缓存信息并开始缓存章节
                //批量缓存
                boolean isBatch;
                // Each kind of book reads its own batch config key. isBatch is false only when the
                // stored string is empty, because the default is non-empty text; the JSON is not
                // parsed here, and the per-book batch value below decides the size.
                if (collectBook.isWebSite()) {
                    String json = PreferenceStore.getString("CACHE_NOVEL_FZYD_BATCH_CONFIG_KEY",
                                                            "{\"flag\":false,\"every\":[100,200,0]}");
                    isBatch = !TextUtils.isEmpty(json);
                } else if (BookTypeChecker.isSpecialBook(collectId)) {
                    String json = PreferenceStore.getString("CACHE_NOVEL_WJ_BATCH_CONFIG_KEY",
                                                            "{\"flag\":false,\"every\":[100,200,0]}");
                    isBatch = !TextUtils.isEmpty(json);
                } else {
                    String json = PreferenceStore.getString("CACHE_NOVEL_LZ_BATCH_CONFIG_KEY",
                                                            "{\"flag\":false,\"every\":[100,200,0]}");
                    isBatch = !TextUtils.isEmpty(json);
                }
                List<ChapterBean> chapters = null;
                WebSiteBean webSite = null;
                // Web-site books parse their list from the site's chapter URL. Other books hand an
                // empty list to NovelChapterListLoader through DataLoader, with a cache time of 3
                // * 60 * 1000 = 180000 ms and CachePolicy.ALWAYS_FIRST_CACHE_THEN_REQUEST, and
                // that list is then read as the result.
                if (collectBook.isWebSite()) {
                    webSite = WebSiteRepository.getWebSite(collectId);
                    chapters = WebChapterParser
                            .parseChapters(webSite.getChapterUrl(), webSite);
                } else {
                    chapters = new ArrayList<>();
                    DataLoader.load(UrlBuilder.buildNovelChapterListUrl(collectId), 3 * 60 * 1000L, CachePolicy.ALWAYS_FIRST_CACHE_THEN_REQUEST,
                                    new NovelChapterListLoader(chapters, collectId));
                }
                if (chapters != null && chapters.size() > 0) {
                    final int total = chapters.size();
                    // max is set to the chapter count before the walk, so progress equal to max in
                    // onPostExecute means the last index was reached; 120 chapters finish at index
                    // 119 with progress 120.
                    collectBook.setMax(total);
                    CacheManager.getInstance()
                                .saveCollectBook(collectBook);
                    // size stays 0, meaning no batch limit, unless the book's batch value is a
                    // number other than 0 or -1.
                    int size = 0;
                    if (isBatch) {
                        // The per-book batch row drives the start. A value of -1 moves startIndex
                        // to the reader's chapter, 0 restarts at the first chapter with no limit,
                        // and anything else is parsed as chapters per run; a value that is not a
                        // number makes parseInt throw, and the outer catch turns that into false.
                        // With no row, startIndex stays at the saved progress.
                        BatchCacheBean bean = LitePal
                                .where("bookId = ?", collectId)
                                .findFirst(BatchCacheBean.class);
                        if (bean != null) {
                            String val = bean.getBatchValue();
                            if (val.equals("-1")) {
                                final String readChapId = collectBook.getReadChapterId();
                                if (!TextUtils.isEmpty(readChapId)) {
                                    //有阅读
                                    for (int j = 0; j < chapters.size(); ++j) {
                                        if (readChapId.equals(chapters.get(j).getOid())) {
                                            if (j > startIndex) {
                                                //大于最后缓存的
                                                startIndex = j;
                                            }
                                            break;
                                        }
                                    }
                                    // The repository's last read chapter is used only when
                                    // startIndex is still 0. indexOfChapter also returns 0 for an
                                    // id it cannot find, so that case simply starts at the first
                                    // chapter.
                                    if (startIndex == 0) {
                                        //如果还是没有
                                        final String curChapId = BookRepository.getLastReadChapterId(
                                                collectId);
                                        if (!TextUtils.isEmpty(curChapId)) {
                                            startIndex = indexOfChapter(curChapId, chapters);
                                        }
                                    }
                                }
                            } else if (!val.equals("0")) {
                                // For a count such as 50, startIndex is first taken from the
                                // repository's last read chapter when still 0, then raised to the
                                // collect record's read chapter if that lies further on.
                                size = Integer.parseInt(val);
                                if (startIndex == 0) {
                                    //如果还是没有
                                    final String curChapId = BookRepository.getLastReadChapterId(
                                            collectId);
                                    if (!TextUtils.isEmpty(curChapId)) {
                                        startIndex = indexOfChapter(curChapId, chapters);
                                    }
                                }
                                //比较阅读章节
                                final String curChapId = collectBook.getReadChapterId();
                                if (!TextUtils.isEmpty(curChapId)) {
                                    int rIndex = indexOfChapter(curChapId, chapters);
                                    if (rIndex > startIndex) {
                                        startIndex = rIndex;
                                    }
                                }
                            } else {
                                //全部
                                startIndex = 0;
                            }
                        }
                    }
                    // cSize counts every chapter handled in this run that did not stop it, whether
                    // downloaded, already cached or failed, so failures also use up the batch.
                    int cSize = 0;
                    for (int i = startIndex; i < total; ++i) {
                        ChapterBean chapter = chapters.get(i);
                        // cacheChapter returns true only when the network is gone or the book was
                        // stopped, and in that case it has already saved state -1 or 1.
                        boolean isStop = cacheChapter(collectId, collectBook, webSite, chapter, i);
                        if (isStop) {
                            break;
                        }
                        // Batch pause: with size 50, startIndex 10 and 200 chapters, indexes 10 to
                        // 59 are handled and the run pauses at i = 59 with state 1. The check is
                        // skipped on the last index, so a batch that ends exactly at the final
                        // chapter is not paused.
                        cSize++;
                        //判断大小
                        if (size > 0 && i != total - 1) {
                            //没到最后一张
                            if (cSize >= size) {
                                //暂停..
                                collectBook.setState(1);
                                // Once pauseCache is called the loop exits, but the failed-chapter
                                // retry below still runs before the task returns.
                                CacheManager.getInstance()
                                            .pauseCache(collectId);
                                break;
                            }
                        }
                    }
                    //错误的再请求一遍
                    try {
                        // Failed chapters are rebuilt with hasContent false, so cacheChapter does
                        // not skip them as already cached. Index -1 keeps these retries from
                        // changing progress or logging new failure rows, and a row is deleted
                        // whenever its retry did not stop the run.
                        List<CacheFailedBean> beans = LitePal.where("novelId = ?", collectId)
                                                             .find(CacheFailedBean.class);
                        if (beans != null && beans.size() > 0) {
                            for (CacheFailedBean b : beans) {
                                ChapterBean chapter = new ChapterBean();
                                chapter.setNovelId(b.getNovelId());
                                chapter.setOid(b.getChapterId());
                                chapter.setUrl(b.getUrl());
                                chapter.setHasContent(false);
                                boolean isStop = cacheChapter(collectId, collectBook, webSite, chapter, -1);
                                if (isStop) {
                                    break;
                                } else {
                                    //删除
                                    LitePal.deleteAll(CacheFailedBean.class, "novelId = ? and chapterId = ?", collectId, b.getChapterId());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // True here even when the walk broke off early; onPostExecute still compares
                    // progress with max.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Completion needs a true result and progress equal to a non-zero max, such as 120 of 120.
         * It then saves state 2, shows a toast with the book name, and writes max, progress and
         * state 2 to the row, with percent -1 leaving percentage alone. Any other outcome,
         * including a batch pause or a network stop, overwrites the state with -1.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && collectBook.getMax() == collectBook.getProgress() && collectBook.getMax() != 0) {
                collectBook.setState(2);
                CacheManager.getInstance()
                            .saveCollectBook(collectBook);
                ToastUtils.show(AppHelper.getString(
                        R.string.go,
                        name));
                updateCollectProgress(collectId, collectBook.getMax(), collectBook.getProgress(), -1, 2);
            } else {
                collectBook.setState(-1);
                CacheManager.getInstance()
                            .saveCollectBook(collectBook);
            }
            // Unregistering lets the next startNovelCache for this id create a new task. A task
            // cancelled through cancelNovelCache gets onCancelled instead of this method, which is
            // why that method removes the entry itself.
            if (novelCacheTasks != null) {
                novelCacheTasks.remove(collectBook.getCollectId());
            }
         
        }

        /**
         * Takes the in-memory record first and the LitePal row second, or builds an empty record
         * named after the book with max, progress and percentage 0. It then saves state 3 and
         * copies progress into startIndex, so a book with 40 chapters done resumes at index 40.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                CollectBook book = CacheManager.getInstance()
                                               .getCollectBook(collectId);
                if (book != null) {
                    collectBook = book;
                } else {
                    collectBook = LitePal
                            .where("collectId = ?", collectId)
                            .findFirst(CollectBook.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (collectBook == null) {
                collectBook = new CollectBook();
                collectBook.setCollectId(collectId);
                collectBook.setName(name);
                collectBook.setMax(0);
                collectBook.setProgress(0);
                collectBook.setPercentage(0);
            }
            collectBook.setState(3);
            startIndex = collectBook.getProgress();
            CacheManager.getInstance()
                        .saveCollectBook(collectBook);
        }
    }

    //漫画缓存实际逻辑
    public static class ComicCacheTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Comic counterpart of the novel task. It first retries logged failures, then walks
         * chapters from startIndex, fetching chapter data that is missing or incomplete and
         * preloading each entry of the chapter's content array, and it can jump to a new start
         * chapter while running.
         */
        public final String         collectId;
        public final String         name;
        /**
         * Loaded in onPreExecute from CacheManager.comicCollects or LitePal; its progress is i + 1
         * for the last finished index.
         */
        public       ComicCollectBean collectBean;
        /**
         * Initial chapter to start from, replaced by ids taken from pendingStartChapters during
         * the walk.
         */
        public       String         startChapterId;
        /**
         * Set when the reward counter runs out. onPostExecute then saves state 5 and pauses every
         * other comic in CacheManager.comicCollects.
         */
        public boolean stopped;
        /**
         * Starts as the saved progress and is overwritten with the position of startChapterId when
         * that id is found in the list.
         */
        public int startIndex;

        /**
         * Private, so only startComicCache creates tasks.
         */
        private ComicCacheTask(String collectId, String name, String startChapterId) {
            this.collectId = collectId;
            this.name = name;
            this.startChapterId = startChapterId;
        }

        /**
         * Returns false when the network is lost, the comic is stopped or the reward counter
         * reaches zero, and true once the loop reaches the end. A chapter that still fails is
         * logged and skipped rather than ending the run.
         */
        @Override
        protected Boolean doInBackground(Void... Voids) {
            try {
                // When ChapterCache has no path for this comic, the book is loaded and its first
                // chapter id is written into the ComicCollectBean row.
                if (TextUtils.isEmpty(ChapterCache.getCachedPath(collectId))) {
                    ComicBean bean = ComicRepository.loadComicBook(collectId, true);
                    if (bean != null) {
                        ContentValues values = new ContentValues();
                        values.put("firstChapterId", bean.getFirstChapterId());
                        LitePal.updateAll(ComicCollectBean.class, values, "collectId = ?", collectId);
                    }
                }
                // State 0 is saved before the chapter list loads, replacing the 3 from
                // onPreExecute.
                collectBean.setState(0);
                CacheManager.getInstance()
                            .saveComicCollect(collectBean);
                //拿到本书的缓存信息并开始缓存章节
                List<ComicChapterBean> chapters = new ArrayList<>();
                // Uses the same 180000 ms cache time as the novel list. max is updated only for a
                // non-empty list; with an empty one total is 0 and the chapter loop does nothing.
                DataLoader.load(UrlBuilder.buildComicChapterListUrl(collectId), 3 * 60 * 1000L, CachePolicy.ALWAYS_FIRST_CACHE_THEN_REQUEST,
                                new ComicChapterListLoader("SP_HOST_INFO_DEX_MH_KEY",
                                        chapters, collectId));
                if (chapters.size() > 0) {
                    collectBean.setMax(chapters.size());
                    CacheManager.getInstance()
                                .saveComicCollect(collectBean);
                }
                //错误的再请求一遍
                List<ComicCacheFailedBean> beans = LitePal.where("novelId = ?",
                                                            collectId)
                                                     .find(ComicCacheFailedBean.class);
                // The map records every chapter id that already had a failure row at the start of
                // the run, so the walk below does not insert a second row for it.
                Map<String, ComicCacheFailedBean> map = new HashMap<>();
                if (beans != null && beans.size() > 0) {
                    for (ComicCacheFailedBean bean : beans) {
                        try {
                            map.put(bean.getChapterId(), bean);
                            String url = bean.getUrl();
                            url = normalizeUrl(url);
                            // A successful retry deletes the failure row and sets progress to the
                            // row's position, which the walk stores as i + 1; the walk later
                            // overwrites progress again.
                            boolean b = ChapterCache.cacheComicChapter(collectId, bean.getChapterId(), url, false);
                            if (b) {
                                LitePal.deleteAll(
                                        ComicCacheFailedBean.class, "novelId = ? and chapterId = ?", collectId,
                                        bean.getChapterId());
                                collectBean.setState(0);
                                collectBean.setProgress(bean.getPosition());
                                CacheManager.getInstance()
                                            .saveComicCollect(collectBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                int total = chapters.size();
                try {
                    // A start chapter id that is not in the list leaves startIndex at the saved
                    // progress.
                    if (!TextUtils.isEmpty(startChapterId)) {
                        for (int i = 0; i < total; ++i) {
                            ComicChapterBean chapter = chapters.get(i);
                            if (startChapterId.equals(chapter.getOid())) {
                                startIndex = i;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = startIndex; i < total; ++i) {
                    try {
                        // Checked before every chapter, so a later startComicCache call can
                        // redirect a running task. If the pending id is at index 25, i becomes 25
                        // and caching continues from there, backward or forward. The entry is
                        // removed once read, and an unknown id leaves i unchanged.
                        if (pendingStartChapters != null && pendingStartChapters.containsKey(collectId)) {
                            startChapterId = pendingStartChapters.get(collectId);
                            pendingStartChapters.remove(collectId);
                            if (!TextUtils.isEmpty(startChapterId)) {
                                for (int x = 0; x < total; ++x) {
                                    ComicChapterBean cb = chapters.get(x);
                                    if (startChapterId.equals(cb.getOid())) {
                                        startIndex = x;
                                        i = x;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ComicChapterBean chapter = chapters.get(i);
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable();
                    // Each chapter needs the network and a comic that is not stopped. Otherwise
                    // state -1 (no network) or 1 (stopped) is saved and the task returns false.
                    if (networkAvailable && !CacheManager.getInstance()
                                                         .isComicStopped(
                                                                 collectId)) {
                        ComicChapterBean bean = findComicChapter(
                                collectId, chapter.getOid());
                        boolean needReload = false;
                        // Stored chapter data is fetched again when the row is missing, lacks
                        // content, name or nid, has content that does not parse as a JSON array,
                        // or is not flagged as having content.
                        if (bean == null || TextUtils.isEmpty(bean.getContent()) || TextUtils.isEmpty(bean.getName()) || TextUtils.isEmpty(bean.getNid())) {
                            needReload = true;
                        } else {
                            try {
                                JSONArray array = new JSONArray(bean.getContent());
                                if (array.length() < 0) {
                                    needReload = true;
                                }
                            } catch (Exception e) {
                                needReload = true;
                                e.printStackTrace();
                            }
                            if (!bean.isHasContent()) {
                                needReload = true;
                            }
                        }
                        // After a fetch the row is read again. If it is still null, the chapter
                        // takes the failure branch below.
                        if (needReload) {
                            String url = chapter.getUrl();
                            ChapterCache.cacheComicChapter(
                                    collectId,
                                    chapter.getOid(),
                                    url,
                                    false);
                            bean = findComicChapter(collectId,
                                                    chapter.getOid());
                        }
                        //图片
                        if (bean != null) {
                            try {
                                // Network and stop state are checked again before each entry, so a
                                // stop takes effect partway through a chapter and saves state -1
                                // or 1 before returning.
                                String json = bean.getContent();
                                if (!TextUtils.isEmpty(json)) {
                                    JSONArray array = new JSONArray(json);
                                    int length = array.length();
                                    for (int j = 0; j < length; ++j) {
                                        //判断下..
                                        boolean imageNetworkAvailable = NetworkUtils.isNetworkAvailable();
                                        if (imageNetworkAvailable && !CacheManager.getInstance()
                                                                                  .isComicStopped(
                                                                                          collectId)) {
                                            ImagePreloader.preload(array.optString(j));
                                        } else {
                                            //暂停了提前返回
                                            if (!imageNetworkAvailable) {
                                                collectBean.setState(-1);
                                            } else {
                                                collectBean.setState(1);
                                            }
                                            // 保存状态
                                            CacheManager
                                                    .getInstance()
                                                    .saveComicCollect(collectBean);
                                            return false;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Progress counts finished chapters, so index 0 gives 1. It is saved
                            // in memory with state 0, and written to the ComicCollectBean row only
                            // while the comic is not stopped.
                            int progress = i + 1;
                            collectBean.setState(0);
                            collectBean.setProgress(progress);
                            CacheManager.getInstance()
                                        .saveComicCollect(collectBean);
                            try {
                                if (!CacheManager.getInstance()
                                                 .isComicStopped(
                                                         collectId)) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(
                                            "progress", progress);
                                    LitePal.updateAll(
                                            ComicCollectBean.class,
                                            contentValues,
                                            "collectId = ?",
                                            collectId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With the reward option on, each cached chapter uses one unit of the
                            // stored counter, and the decremented value goes to
                            // PreferenceStore.editor. A counter of 3 becomes 2 and the walk goes
                            // on. A counter of 1 becomes 0, or one already at 0 stays 0, and the
                            // task sets stopped and returns false.
                            if (AppConfig.getInstance().videoRewardOptimization > 0) {
                                int cacheSize = AppHelper
                                        .getInt(
                                                "DB_VIDEO_CHAPTER_REWARD_XZ_COMIC_KEY",
                                                0);
                                if (cacheSize > 0) {
                                    cacheSize--;
                                    PreferenceStore.editor
                                            .putInt(
                                                    "DB_VIDEO_CHAPTER_REWARD_XZ_COMIC_KEY",
                                                    cacheSize);
                                }
                                if (cacheSize == 0) {
                                    //暂停
                                    stopped = true;
                                    return false;
                                }
                            }
                        } else {
                            //缓存失败
                            try {
                                // A chapter whose data could not be fetched gets one failure row
                                // with position i + 1, unless its id was already in the map. The
                                // loop then moves on to the next chapter.
                                if (!map.containsKey(chapter.getOid())) {
                                    ComicCacheFailedBean failedBean = new ComicCacheFailedBean(
                                            i + 1,
                                            chapter.getNovelId(),
                                            chapter.getOid(),
                                            chapter.getUrl());
                                    failedBean.save();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!networkAvailable) {
                            collectBean.setState(-1);
                        } else {
                            collectBean.setState(1);
                        }
                        CacheManager.getInstance()
                                    .saveComicCollect(collectBean);
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Uses the same completion rule as the novel task: a true result and progress equal to a
         * non-zero max. On completion it saves state 2 and also writes state and progress to the
         * LitePal row. Otherwise the state becomes 5 when the reward counter ran out and -1 in
         * every other case, which replaces a 1 saved on a stop.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && collectBean.getMax() == collectBean.getProgress() && collectBean.getMax() != 0) {
                //完成
                collectBean.setState(2);
                CacheManager.getInstance()
                            .saveComicCollect(collectBean);
                ToastUtils.show(AppHelper.getString(
                        R.string.go, name));
                try {
                    ContentValues values = new ContentValues();
                    values.put("state",
                               2);
                    values.put("progress",
                               collectBean.getProgress());
                    LitePal.updateAll(ComicCollectBean.class,
                                      values,
                                      "collectId = ?",
                                      collectBean.getCollectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //失败
                if (stopped) {
                    collectBean.setState(5);
                } else {
                    collectBean.setState(-1);
                }
                CacheManager.getInstance()
                            .saveComicCollect(collectBean);
            }
            // The task is unregistered before the pause loop, so this comic can be started again.
            // The loop skips this collectId, pauses every other entry of comicCollects, and
            // returns early when that map is null.
            if (comicCacheTasks != null) {
                comicCacheTasks.remove(collectBean.getCollectId());
            }
            if (stopped) {
                // 暂停其他漫画的缓存
                CacheManager cacheManager = CacheManager.getInstance();
                try {
                    if (cacheManager.comicCollects == null) {
                        return;
                    }
                    for (Map.Entry<String, ComicCollectBean> entry : cacheManager.comicCollects.entrySet()) {
                        String key = entry.getKey();
                        if (!key.equals(collectId)) {
                            cacheManager.pauseComicCache(key);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads CacheManager.comicCollects directly, so a null map throws inside the try and
         * leaves collectBean null, which leads to a fresh record with max and progress 0. State 3
         * is saved and stopped is cleared before doInBackground runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ComicCollectBean bean = CacheManager.getInstance()
                                                    .comicCollects.get(collectId);
                if (bean != null) {
                    collectBean = bean;
                } else {
                    collectBean = LitePal
                            .where("collectId = ?", collectId)
                            .findFirst(ComicCollectBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (collectBean == null) {
                collectBean = new ComicCollectBean();
                collectBean.setCollectId(collectId);
                collectBean.setName(name);
                collectBean.setMax(0);
                collectBean.setProgress(0);
            }
            collectBean.setState(3);
            startIndex = collectBean.getProgress();
            CacheManager.getInstance()
                        .saveComicCollect(collectBean);
            stopped = false;
        }
    }


    /**
     * Returns null, so binding to this service yields no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Defers to the superclass, so the service keeps the default start behaviour of Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

 

    /**
     * Scans the running services for one whose process equals AppHelper.getProcessName() and whose
     * class is AppService. Returns false when the system service is unavailable or the list is
     * null or empty.
     */
    public static boolean isServiceRunning(Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // serviceList.get(i).process的值就是android:process的值
            if (serviceList.get(i).process.equals(AppHelper.getProcessName()) && serviceList.get(i).service.getClassName()
                                                                                                           .equals(AppService.class
                                                                                                                           .getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

 
    /**
     * 启动小说缓存
     */
    public synchronized static void startNovelCache(boolean t, final String collectId, final String name) {
        // Synchronized at class level, so two calls cannot both pass this check for the same id.
        // Expired entries are cleared first, and a registered id returns without a toast or a new
        // task; t only controls the starting toast.
        if (novelCacheTasks != null) {
            novelCacheTasks.checkExpired();
            if (novelCacheTasks.entries.containsKey(collectId)) {
                //有
                return;
            }
        }
        if (t) {
            ToastUtils.show(R.string.g7);
        }
        // Drops this book's entry from CacheManager.novelChapterUrls before the new task is
        // submitted.
        TimedMap<String, String> map = CacheManager.getInstance().novelChapterUrls;
        if (map != null) {
            map.remove(collectId);
        }
        // 开始缓存章节
        NovelCacheTask cacheTask = new NovelCacheTask(collectId, name);
        ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
        // The executor is created lazily with core size 1 and an unbounded queue.
        // ThreadPoolExecutor adds threads above the core only when the queue refuses a task, so
        // novel tasks run one at a time in submission order while the rest wait. Comic tasks use a
        // separate executor, so one novel and one comic can run together.
        if (threadPoolManager.novelExecutor == null) {
            threadPoolManager.novelExecutor = new ThreadPoolExecutor(1, 11, 1L, TimeUnit.HOURS, new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        cacheTask.executeOnExecutor(threadPoolManager.novelExecutor);

        // The map is created on first use and holds the task until onPostExecute or
        // cancelNovelCache removes it.
        if (novelCacheTasks == null) {
            novelCacheTasks = new TimedMap<>();
        }
        novelCacheTasks.put(collectId, cacheTask);
    }

    /**
     * Linear search by oid that returns 0 both for a match at the first chapter and for a blank or
     * unknown id. For chapters [a, b, c] it gives 2 for c and 0 for z, which is why the batch code
     * treats 0 as nothing found.
     */
    public static int indexOfChapter(String chapterId, List<ChapterBean> chapters) {
        int curIndex = 0;
        if (!TextUtils.isEmpty(chapterId)) {
            for (int j = 0; j < chapters.size(); ++j) {
                ChapterBean bean = chapters.get(j);
                if (chapterId.equals(bean.getOid())) {
                    curIndex = j;
                    break;
                }
            }
        }
        return curIndex;
    }

    /**
     * Writes max and progress to the CollectBook row, adding percentage only when percent >= 0 and
     * state only when it is not -1, so passing -1 leaves those columns unchanged. Nothing is
     * written while CacheManager reports the book stopped, and database errors are printed and
     * swallowed.
     */
    public static void updateCollectProgress(String collectId, int max, int progress, int percent, final int state) {
        try {
            if (CacheManager.getInstance().isStopped(collectId)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("max", max);
            values.put("progress", progress);
            if (percent >= 0) {
                values.put("percentage", percent);
            }
            if (state != -1) {
                values.put("state", state);
            }
            LitePal.updateAll(CollectBook.class, values, "collectId = ?",
                              collectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存章节
     *
     * @param i           当前进度,有可能是-1,-1不保存进度
     */
    public static boolean cacheChapter(String collectId, CollectBook collectBook, WebSiteBean webSite, ChapterBean chapter, int i) {
        // Returns true only in the early exit below; every other path returns false, so callers
        // keep walking after a failed download.
        boolean isSuccess = false;
        boolean isStop = false;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        // State -1 is saved when the network is down and 1 when the book is stopped.
        if (!networkAvailable || CacheManager.getInstance().isStopped(collectId)) {
            //没网络了或者被停止了..提前返回
            //保存状态
            if (!networkAvailable) {
                collectBook.setState(-1);
            } else {
                collectBook.setState(1);
            }
            CacheManager.getInstance()
                        .saveCollectBook(collectBook);
            return true;
        }
        // A chapter whose URL equals the ROLLNAME_LAYOUT_KEY constant, or that the repository
        // already holds and is flagged as having content, counts as a success without any
        // download.
        if ("ROLLNAME_LAYOUT_KEY".equals(chapter.getUrl()) || (BookRepository.isChapterCached(collectId, chapter.getOid()) && chapter.isHasContent())) {
            //已缓存..直接跳过
            isSuccess = true;
        } else {
            try {
                // The chapter oid is passed as the url argument. The built URL is computed only
                // for books without a web site, so web-site books pass an empty buildUrl.
                String url = chapter.getOid();
                String buildUrl = "";
                if (webSite == null) {
                    String curl = chapter.getOid();
                    buildUrl = UrlBuilder.buildChapterUrl(SourceProvider.getSource(collectId), collectId, curl);
                }
                //下载章节
                isSuccess = BookRepository.downloadChapter(collectId, url, buildUrl, false, webSite, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Index -1 is the retry mode and saves nothing. Otherwise a success stores progress i + 1
        // (index 9 gives 10) in memory and in the row with state 0. A failure adds a
        // CacheFailedBean with position i + 1 unless one already exists for this novel and
        // chapter.
        if (i != -1) {
            int progress = i + 1;
            if (isSuccess) {
                collectBook.setState(0);
                collectBook.setProgress(progress);
                CacheManager.getInstance()
                            .saveCollectBook(collectBook);
                updateCollectProgress(collectId, collectBook.getMax(), progress, -1, 0);
            } else {
                //失败
                try {
                    CacheFailedBean failedBean = LitePal
                            .where("novelId = ? and chapterId = ?",
                                   chapter.getNovelId(),
                                   chapter.getOid())
                            .findFirst(CacheFailedBean.class);
                    if (failedBean == null) {
                        failedBean = new CacheFailedBean(i + 1,
                                                         chapter.getNovelId(),
                                                         chapter.getOid(),
                                                         chapter.getUrl());
                        failedBean.save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStop;
    }

    /**
     * Removes the entry before cancelling, because a cancelled AsyncTask never calls onPostExecute
     * and so would not unregister itself. cancel(true) also asks for an interrupt of the worker
     * thread. Expired entries are cleared first, and any error is printed and swallowed.
     */
    public static void cancelNovelCache(String novelId) {
        try {
            if (novelCacheTasks != null) {
                novelCacheTasks.checkExpired();
                if (novelCacheTasks.entries.containsKey(novelId)) {
                    AsyncTask<Void, Void, Boolean> task = novelCacheTasks.get(novelId);
                    novelCacheTasks.remove(novelId);
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as cancelNovelCache but cancels before removing; the stored cache
     * state is not touched here.
     */
    public static void cancelComicCache(String novelId) {
        try {
            if (comicCacheTasks != null) {
                comicCacheTasks.checkExpired();
                if (comicCacheTasks.entries.containsKey(novelId)) {
                    AsyncTask<Void, Void, Boolean> task = comicCacheTasks.get(novelId);
                    if (task != null) {
                        task.cancel(true);
                    }
                    comicCacheTasks.remove(novelId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 

    /**
     * Returns its argument unchanged; the comic retry pass sends each stored URL through it before
     * caching.
     */
    public static String normalizeUrl(String url) {
         
        return url;
    }

    /**
     * Unlike startNovelCache, it does not clear expired entries and shows the toast before
     * checking for a running task. When a task is already registered, a non-blank chapterId is
     * queued in pendingStartChapters for that task's loop to pick up and no new task is made; a
     * blank one is dropped.
     */
    public synchronized static void startComicCache(boolean t, final String collectId, final String name, String chapterId) {
        ComicCacheTask oldTask = null;
        if (comicCacheTasks != null) {
            oldTask = comicCacheTasks.get(collectId);
        }
        if (t) {
            ToastUtils.show(R.string.g7);
        }
        if (oldTask != null) {
            if (!TextUtils.isEmpty(chapterId)) {
                if (pendingStartChapters == null) {
                    pendingStartChapters = new TimedMap<>();
                }
                pendingStartChapters.put(collectId, chapterId);
            }
            return;
        }
        // Otherwise this book's comicChapterUrls entry is dropped, and a new task is submitted to
        // the comic executor, which is built lazily with the same single-thread setup as the novel
        // one, then registered.
        final TimedMap<String, String> map = CacheManager.getInstance().comicChapterUrls;
        if (map != null) {
            map.remove(collectId);
        }
        ComicCacheTask cacheTask = new ComicCacheTask(collectId, name, chapterId);
        ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
        if (threadPoolManager.comicExecutor == null) {
            threadPoolManager.comicExecutor = new ThreadPoolExecutor(1, 11, 1L, TimeUnit.HOURS, new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        cacheTask.executeOnExecutor(threadPoolManager.comicExecutor);

        if (comicCacheTasks == null) {
            comicCacheTasks = new TimedMap<>();
        }
        comicCacheTasks.put(collectId, cacheTask);
    }

 
    /**
     * Starts the service only when isServiceRunning finds none in this process. Any Exception or
     * other Throwable from the check or from startService is printed and swallowed.
     */
    public static void startServiceIfNeeded(Context context) {
        try {
            if (!isServiceRunning(context)) {
                Intent intent = new Intent(context, AppService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns the first stored ComicChapterBean that matches both novel id and chapter oid, or
     * null when there is none; the comic walk uses the null to decide whether a chapter needs
     * fetching or counts as failed.
     */
    public static ComicChapterBean findComicChapter(String novelId, String id) {
        return LitePal.where("novelId = ? and oid = ?", novelId, id).findFirst(ComicChapterBean.class);
    }

}
