/*
 * Turns chapter text into pages and keeps the reader's pager in step with them. loadChapter,
 * setPageIndex, redraw and the neighbour calls all end in requestRebuild, which posts a single
 * rebuild to the handler. rebuild resolves and lays out the chapter on TaskExecutor, then replaces
 * the pager's items on the handler thread. buildToken ties each background result to the rebuild
 * that started it, so a newer rebuild makes older rebuild and extend results be dropped.
 * onPageChanged is the one place that moves position, chapterId and pageIndex, reports to the
 * activity and loads neighbours at the pager's edges.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.nornenix.ebook.app.adapter.ReadChapterAdapter;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.book.simulation.PageView;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Lays chapters out in pages and feeds them to the reader's pager, one item a page. The pager holds
 * the current chapter and the neighbours read so far; the next or previous chapter is added when
 * the first or last page is reached. Texts are read or fetched on TaskExecutor, pages are built
 * and shown on the UI thread. Pages are numbered from 1; page 0 means page 1.
 */
public class ReadPageFactory {
    /**
     * Written as the only line of the single page a chapter gets when its text could not be read;
     * failed() and getPageContent recognise a failed chapter by it.
     */
    private static final String LOAD_FAILED = "LOAD_FAILED";

    private final BookReadActivity activity;
    private final Handler handler;
    private final BookCache bookCache;
    private final RecyclerViewPager pager;
    private final ReadChapterAdapter adapter;
    private PageView pageView;

    /**
     * Volatile because they are set on any thread (loadChapter) and read on the handler thread and
     * by background tasks (loadPages and resolveChapter read bookId).
     */
    private volatile String bookId, chapterId;
    /**
     * 1-based page within the current chapter; loadChapter resets it to 1, and onPageChanged sets
     * it from the shown item.
     */
    private volatile int pageIndex;
    /**
     * position is the adapter index of the shown page, -1 until a page has been reported after a
     * rebuild; buildToken is incremented once per started rebuild.
     */
    private int width, height, position = -1, buildToken;
    /**
     * loading spans a rebuild in flight and blocks page turns and scroll reports; extending lets
     * only one neighbour chapter load at a time; autoRead, refreshing and restoring are handed to
     * the activity when a rebuild ends.
     */
    private boolean localBook, loading, extending, autoRead, refreshing, restoring, speaking, destroyed;

    /**
     * One shared instance, so that removeCallbacks in requestRebuild and onDestroy can cancel a
     * rebuild that is posted but not yet run.
     */
    private final Runnable rebuildTask = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };

    public ReadPageFactory(BookReadActivity activity, Handler handler, BookCache bookCache, RecyclerViewPager pager) {
        this.activity = activity;
        this.handler = handler;
        this.bookCache = bookCache;
        this.pager = pager;
        adapter = new ReadChapterAdapter(activity, pager);
        pager.setAdapter(adapter);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // Swipes are reported only once the pager settles; during a rebuild they are
                // skipped because rebuild reports the page itself after the new items are in.
                if (state == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                    onPageChanged(ReadPageFactory.this.pager.getCurrentPosition());
                }
            }
        });
    }

    /* ---------- loading ---------- */

    /** Opens the chapter at page 1 (setStartPage/setPageIndex may follow). Any thread. */
    public void loadChapter(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        // rebuild reads pageIndex only when it runs, so a setStartPage or setPageIndex right after
        // this call still decides the page.
        this.pageIndex = 1;
        requestRebuild();
    }

    public void setStartPage(int page) {
        setPageIndex(page);
    }

    /** Lays the current chapter out again (its pages are read again when not cached) at this page. */
    public void setPageIndex(int page) {
        pageIndex = page;
        requestRebuild();
    }

    public void previousChapter() {
        openNeighbour(false);
    }

    public void nextChapter() {
        openNeighbour(true);
    }

    private void openNeighbour(boolean next) {
        ChapterBean bean = UserSettings.getInstance().getChapterBean(bookId, chapterId);
        // nid is the next chapter, pid the previous one; an empty id or "-1" means there is none,
        // and then nothing happens.
        String id = bean == null ? null : next ? bean.getNid() : bean.getPid();
        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
            loadChapter(bookId, id);
        }
    }

    /** Text fetched and laid out ahead of reading. Runs on the caller's thread. */
    public void preloadChapter(String bookId, String chapterId, String name) {
        // For the book being read, once the page size is known, the chapter is also laid out and
        // cached; for any other book only BookChapterUtils.readChapter is called.
        if (TextUtils.equals(bookId, this.bookId) && width > 0) {
            loadPages(chapterId);
        } else {
            BookChapterUtils.readChapter(bookId, chapterId, localBook);
        }
    }

    private void requestRebuild() {
        // Removing first folds several requests made before the handler runs into one rebuild,
        // e.g. loadChapter followed by setStartPage builds once.
        handler.removeCallbacks(rebuildTask);
        handler.post(rebuildTask);
    }

    /** Waits for setViewSize when the page size is not known yet. */
    private void rebuild() {
        // Returns without posting again, so a request made before the size or book is known needs
        // a later requestRebuild.
        if (width <= 0 || height <= 0 || bookId == null || destroyed) return;
        final String id = chapterId;
        final int page = pageIndex;
        // id and page are captured now, so field changes while the task runs do not alter this
        // build; token marks it as the newest.
        final int token = ++buildToken;
        // Blocks nextPage, prevPage and scroll reports until the new items are in.
        loading = true;
        activity.showLoading();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // resolveChapter may fetch the chapter list over the network, which is why it runs
                // here and not on the handler thread.
                final String cid = resolveChapter(id);
                final List<Vector> pages = loadPages(cid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer rebuild or onDestroy makes this result stale; loading stays set
                        // because the newer rebuild set it too and will clear it.
                        if (token != buildToken || destroyed) return;
                        // Takes the resolved id, which for an online book opened without one is
                        // the first chapter of the list.
                        chapterId = cid;
                        adapter.clearItems();
                        adapter.addItems(toItems(cid, pages));
                        adapter.notifyDataSetChanged();
                        // Clamps the wanted page into the chapter and turns it into an index: page
                        // 0 gives index 0, page 9 of a 5-page chapter gives index 4; loadPages
                        // always returns at least one page, so pos is never negative.
                        int pos = Math.min(Math.max(page, 1), pages.size()) - 1;
                        jumpTo(pos);
                        loading = false;
                        activity.hideLoading();
                        // Resetting to -1 makes onPageChanged treat the shown page as a new
                        // chapter (and preload the next one) even when pos equals the old
                        // position.
                        position = -1;
                        onPageChanged(pos);
                        // Page mode 2 shows a bitmap of the pager's page, so the bitmap is redrawn
                        // after every rebuild.
                        if (UserSettings.getInstance().getPageMode() == 2) syncPageView(pos);
                        if (refreshing) activity.finishPageModeSwitch();
                        if (restoring) {
                            restoring = false;
                            activity.restoreListVisibility();
                        }
                        if (autoRead) activity.resumeAutoRead();
                    }
                });
            }
        });
    }

    /** Online books: the chapter list is fetched when it lacks the chapter; no id means the first chapter. */
    private String resolveChapter(String id) {
        // Local books skip the chapter list; an empty id stands for chapter "0".
        if (localBook) return TextUtils.isEmpty(id) ? "0" : id;
        // When the fetch returns nothing, the id is returned unchanged.
        if (UserSettings.getInstance().getChapterBean(bookId, id) == null) {
            LinkedList<ChapterBean> list = BookChapterUtils.fetchChapterList(bookId);
            if (list != null && !list.isEmpty()) {
                // initBook also saves the list, so later getChapterBean calls find the chapter
                // without fetching.
                UserSettings.getInstance().initBook(bookId, id, list);
                if (TextUtils.isEmpty(id)) id = list.getFirst().getOid();
            }
        }
        return id;
    }

    /** The chapter's pages, laid out and cached; one "LOAD_FAILED" page (not cached) when its text is missing. */
    private List<Vector> loadPages(String id) {
        // Cached pages are returned as they are; setViewSize, redraw and resetLayout clear the
        // cache, which is what forces a new layout.
        List<Vector> pages = bookCache.getChapterPages(id);
        if (pages != null) return pages;
        String text = id == null ? null : BookChapterUtils.readChapter(bookId, id, localBook);
        // The failed page is not cached, so the next rebuild or extend tries to read the chapter
        // again.
        if (text == null) {
            pages = new ArrayList<>();
            Vector<String> failed = new Vector<>();
            failed.add(LOAD_FAILED);
            pages.add(failed);
            return pages;
        }
        pages = paginate(UserSettings.getInstance().getChapterName(bookId, id), text);
        bookCache.putChapterPages(id, pages);
        return pages;
    }

    /**
     * Breaks paragraphs into lines of the visible width (at spaces when the text has them) and lines
     * into pages, with the height rules BookContentTextView draws by: the first page starts below
     * the chapter title, a paragraph's first line is indented and followed by paragraph spacing.
     */
    private List<Vector> paginate(String name, String text) {
        ReadPageConfig config = ReadPageConfig.getInstance();
        Paint paint = new Paint(config.getContentPaint());
        Paint titlePaint = new Paint(config.getTitlePaint());
        float lineWidth = config.getVisibleWidth(), pageHeight = config.getVisibleHeight();
        float line = paint.getTextSize() + config.getLineSpacing(), paragraph = config.getParagraphSpacing();
        // The first page starts three line heights down, and each title line then adds its text
        // size, 5 dp and one line height.
        float y = 3 * line;
        for (String rest = name == null ? "" : name; rest.length() > 0; ) {
            // At least one character is taken per title line, so the loop ends even when breakText
            // fits nothing.
            rest = rest.substring(Math.max(1, titlePaint.breakText(rest, true, lineWidth, null)));
            y += titlePaint.getTextSize() + DensityUtils.dpToPxFloat(5) + line;
        }
        List<Vector> pages = new ArrayList<>();
        Vector<String> page = new Vector<>();
        // Each piece between line endings of any kind is a paragraph; blank ones give no lines.
        for (String p : text.split("\r\n|\n|\r")) {
            p = p.trim();
            // The eight-space indent marks a paragraph's first line; later lines are trimmed, so
            // only first lines start with a space.
            String rest = p.isEmpty() ? "" : "        " + p;
            while (rest.length() > 0) {
                // At least one character per line, so the loop always advances.
                int n = Math.max(1, paint.breakText(rest, true, lineWidth, null));
                int space = rest.lastIndexOf(' ', n);
                // A cut inside a word moves back to the last space beyond the indent: "
                // hello world" cut at 16 (inside "world") moves to the space at 13, giving "
                // hello" and "world".
                if (n < rest.length() && rest.charAt(n) != ' ' && space > 8) n = space;
                String l = rest.substring(0, n);
                // trim drops the space the line broke at, so the next line does not start with a
                // space and is not taken for a paragraph start.
                rest = rest.substring(n).trim();
                // A paragraph's first line also takes the paragraph spacing, except when it would
                // open the page.
                float h = line + (l.startsWith(" ") && page.size() > 0 ? paragraph : 0);
                // A line that does not fit starts a new page at y 0 with plain line height; a page
                // always gets at least one line, even one taller than the page.
                if (y + h > pageHeight && page.size() > 0) {
                    pages.add(page);
                    page = new Vector<>();
                    y = 0;
                    h = line;
                }
                page.add(l);
                y += h;
            }
        }
        // Keeps the last partial page, and gives one empty page for empty text so callers always
        // get at least one page.
        if (page.size() > 0 || pages.isEmpty()) pages.add(page);
        return pages;
    }

    /**
     * One item per page, carrying book, chapter, name, page count and its 1-based page number;
     * onPageChanged reads chapter and page back from these items.
     */
    private List<BookChapter> toItems(String id, List<Vector> pages) {
        String name = UserSettings.getInstance().getChapterName(bookId, id);
        List<BookChapter> items = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            BookChapter item = new BookChapter();
            item.setNovelid(bookId);
            item.setChapterId(id);
            item.setChapterName(name);
            item.setAllPage(pages.size());
            item.setReadPage(i + 1);
            @SuppressWarnings("unchecked")
            Vector<String> lines = pages.get(i);
            item.setValues(lines);
            items.add(item);
        }
        return items;
    }

    /** Adds the chapter after the last (or before the first) page, then moves to its first (or last) page when go is set. */
    private void extend(final boolean next, final boolean go) {
        // The edge is the first or last item held by the adapter, not the shown page.
        BookChapter edge = adapter.getItem(next ? adapter.getDataSize() - 1 : 0);
        ChapterBean bean = edge == null ? null : UserSettings.getInstance().getChapterBean(bookId, edge.getChapterId());
        final String id = bean == null ? null : next ? bean.getNid() : bean.getPid();
        // Stops when a load is already running or the edge chapter has no neighbour.
        if (extending || TextUtils.isEmpty(id) || "-1".equals(id)) return;
        extending = true;
        // The token is read, not incremented, so a rebuild started meanwhile makes this result
        // stale.
        final int token = buildToken;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Vector> pages = loadPages(id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the stale check, so a dropped result does not block later
                        // extends.
                        extending = false;
                        if (token != buildToken || destroyed) return;
                        List<BookChapter> items = toItems(id, pages);
                        if (next) {
                            int start = adapter.getDataSize();
                            adapter.addItems(items);
                            adapter.notifyItemRangeInserted(start, items.size());
                            if (go) goTo(start);
                        } else {
                            adapter.addItemsAtHead(items);
                            adapter.notifyItemRangeInserted(0, items.size());
                            // Items inserted at the head shift every index, so position moves by
                            // their count and the pager jumps there to keep the same page in view;
                            // e.g. index 0 becomes 12 after inserting 12 pages.
                            position += items.size();
                            jumpTo(position);
                            // The previous chapter's last page is at index items.size() - 1.
                            if (go) goTo(items.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /* ---------- paging ---------- */

    private void jumpTo(int pos) {
        ((LinearLayoutManager) pager.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
    }

    /**
     * Reports the page at once rather than waiting for the scroll listener; when the listener
     * reports the same position again, moved is false and the page is not spoken twice.
     */
    private void goTo(int pos) {
        pager.scrollToPosition(pos);
        onPageChanged(pos);
        if (UserSettings.getInstance().getPageMode() == 2) syncPageView(pos);
    }

    /** On the book's last page it opens the end screen. */
    public void nextPage() {
        // Turns are ignored while a rebuild runs.
        if (loading) return;
        if (position + 1 < adapter.getDataSize()) {
            goTo(position + 1);
        } else if (activity.isAtBookEnd(true)) {
            activity.openEndActivity();
        } else {
            // At the last held page with more chapters left, the next chapter is loaded and its
            // first page shown.
            extend(true, true);
        }
    }

    public void prevPage() {
        if (loading) return;
        if (position > 0) {
            goTo(position - 1);
        } else {
            // At the first held page the previous chapter is loaded and its last page shown;
            // extend does nothing before the first chapter.
            extend(false, true);
        }
    }

    /** Volume keys in page mode 2. */
    public void turnNextPage() {
        nextPage();
    }

    public void turnPrevPage() {
        prevPage();
    }

    /** Tells the reader where it is and keeps speech going. */
    private void onPageChanged(int pos) {
        BookChapter item = adapter.getItem(pos);
        if (item == null || destroyed) return;
        // False when the same position is reported twice, as goTo followed by the scroll listener
        // does.
        boolean moved = pos != position;
        // Also true for the first report after a rebuild, where position is -1.
        boolean newChapter = !TextUtils.equals(item.getChapterId(), chapterId) || position < 0;
        position = pos;
        chapterId = item.getChapterId();
        pageIndex = item.getReadPage();
        activity.setReadPosition(chapterId, item.getChapterName(), pageIndex);
        activity.updateChapterTitle(item);
        activity.updateBookmarkStatus();
        // A failed chapter triggers no preloading.
        if (newChapter && !failed(item)) activity.preloadNextChapter(chapterId);
        if (speaking && moved) activity.speakCurrentPage();
        // Reaching the first or last held page loads that neighbour in the background without
        // moving, so the next turn finds it held; failed chapters do not extend.
        if (pos == adapter.getDataSize() - 1 && !failed(item)) extend(true, false);
        if (pos == 0 && !failed(item)) extend(false, false);
    }

    private static boolean failed(BookChapter item) {
        // A page counts as failed when its first line is exactly the marker.
        return item.getValues() != null && item.getValues().size() > 0 && LOAD_FAILED.equals(item.getValues().get(0));
    }

    public BookChapter getChapter(int pagerPosition) {
        return adapter.getItem(pagerPosition);
    }

    /** The page's text ("LOAD_FAILED" for a failed chapter, "" when it is not laid out). */
    public String getPageContent(String chapterId, int page) {
        // Failure is checked only against the shown item; every other page's text comes from
        // bookCache.getPageText.
        BookChapter item = adapter.getItem(position);
        if (item != null && failed(item) && TextUtils.equals(chapterId, item.getChapterId())) return LOAD_FAILED;
        return bookCache.getPageText(chapterId, page);
    }

    public boolean isPageLoading() {
        return loading || extending;
    }

    /** Nothing is shown yet or the page shown failed to load. */
    public boolean needsReload() {
        BookChapter item = adapter.getItem(position);
        return item == null || failed(item);
    }

    /* ---------- page mode 2 ---------- */

    public void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    /** Draws the pager's page at position (below 0: the current page) into the page view's bitmap, once it is laid out. */
    public void syncPageView(int position) {
        // The position is fixed now, since this.position may change before the posted task runs.
        final int pos = position < 0 ? this.position : position;
        if (pageView != null) {
            handler.post(new Runnable() {
                // Retries up to 10 times, 50 ms apart, while the page or the page view has no
                // size; after that the bitmap is left as it was.
                int tries = 10;

                @Override
                public void run() {
                    View page = pager.getLayoutManager() == null ? null : pager.getLayoutManager().findViewByPosition(pos);
                    if (page == null || page.getWidth() == 0 || pageView.getWidth() == 0) {
                        if (tries-- > 0) handler.postDelayed(this, 50);
                        return;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(pageView.getBgColor());
                    // Shifts by the difference between the two views' left and top positions, so
                    // the page is drawn where the pager shows it.
                    canvas.translate(pager.getLeft() - pageView.getLeft(), pager.getTop() - pageView.getTop());
                    page.draw(canvas);
                    pageView.setPage(bitmap);
                }
            });
        }
    }

    /* ---------- layout and look ---------- */

    /** Page size changes drop the laid-out pages; redraw shows them again. */
    public void setViewSize(int width, int height) {
        // The cache is cleared only when the size changes; nothing is rebuilt here, redraw or
        // reloadPages shows the new layout.
        if (width != this.width || height != this.height) bookCache.clear();
        this.width = width;
        this.height = height;
        // paginate reads the visible width and height from ReadPageConfig, so it must have the
        // size before a rebuild.
        ReadPageConfig.getInstance().setPageSize(width, height);
    }

    public void setStatusBarInfo(boolean portrait, int statusBarHeight) {
        adapter.setPageOrientation(portrait);
    }

    /** Lays the pages out again (text size, spacing or font changed) and stays on the page. */
    public void redraw() {
        // Clearing first makes the rebuild lay the chapter out again; it reopens at the same page
        // number, not at the same text.
        bookCache.clear();
        requestRebuild();
    }

    public void refreshBackground() {
        adapter.notifyDataSetChanged();
    }

    public void refreshTime() {
        // Nothing happens before a page is shown.
        BookChapter item = adapter.getItem(position);
        if (item != null) adapter.refreshPage(item);
    }

    public void resetLayout() {
        // Pages already shown stay until the next rebuild.
        bookCache.clear();
    }

    public void reloadPages() {
        // Uses cached layouts where present.
        requestRebuild();
    }

    /** Puts the current page back at the top (vertical mode). */
    public void resetScroll() {
        if (position >= 0) jumpTo(position);
    }

    public void setAdVisible(boolean visible) {
        adapter.setFullPageMode(visible);
        // Rebinds every page.
        adapter.notifyDataSetChanged();
    }

    /** One automatic page turn. */
    public void setAutoPageTurn(boolean turn) {
        // false does nothing.
        if (turn) nextPage();
    }

    /** While set, the next rebuild hands over to BookReadActivity.resumeAutoRead. */
    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    public void setLocalBook(boolean localBook) {
        this.localBook = localBook;
    }

    /** While set, a rebuild ends the page-mode switch (BookReadActivity.finishPageModeSwitch). */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Set, the next rebuild shows the pager again (BookReadActivity.restoreListVisibility). */
    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    /** While speaking, every page change speaks the new page. */
    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public void onResume() {
        refreshTime();
    }

    /** Saves the reading position of a shelf book. */
    public void onPause() {
        // Nothing is saved before a page has been shown.
        BookChapter item = adapter.getItem(position);
        if (item == null) return;
        ContentValues values = new ContentValues();
        values.put("readChapterId", chapterId);
        values.put("readChapterName", item.getChapterName());
        values.put("readPage", pageIndex);
        // Updates every CollectBook row whose collectId is bookId; a book with no row gets nothing
        // written.
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", bookId);
    }

    public void onDestroy() {
        // With destroyed set, pending rebuild and extend results and page reports do nothing.
        destroyed = true;
        handler.removeCallbacks(rebuildTask);
        adapter.release();
    }
}
