/*
 * Shows a book's chapter catalogue in a list, loads the chapters in the background through a
 * presenter, and sends a tapped chapter either to the reader activity or to a listener.
 * setBookData stores the book, the reading chapter and the mode. In non-book mode it loads at
 * once; in book mode onActivityCreated loads once the views exist. loadChapters makes the
 * presenter and adapter, then runs an AsyncTask that checks the LitePal record and asks the
 * presenter for chapters, which come back through onChaptersLoaded. Theme colours, the scrolling
 * flag and chapterId are fragment fields that the inner adapter reads when it draws each row.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseListAdapter;
import com.nornenix.ebook.app.adapter.base.ItemViewHolder;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.listener.CatalogListener;
import com.nornenix.ebook.app.presenter.BookMarkPresenter;
import com.nornenix.ebook.app.mvp.view.BookMarkView;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.book.BookChapterUtils;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.FastscrollThemedListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * @描述: 小说目录界面
 */
public class BookCatalogueFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, BookMarkView {

    /**
     * Created lazily in loadChapters and kept for the fragment's life, so it stays null until the
     * first load.
     */
    private ChapterAdapter adapter;
    private LinearLayout loadingLayout;
    private TextView titleText;

    private FastscrollThemedListView listView;
    /**
     * The one list instance the adapter wraps; new results are copied into it in place rather than
     * replacing it.
     */
    private List<ChapterBean> chapters = new ArrayList<ChapterBean>();

    private BookMarkPresenter presenter;

    private Book book;
    /**
     * True when this fragment opens the reader itself; false when taps go to chapterSelectListener
     * and loading starts from setBookData.
     */
    private boolean bookMode;
    /**
     * Id of the chapter being read, used to pick the start position and to highlight its row.
     */
    private String chapterId;
    private String bookId;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so only one load task runs at a time.
     */
    private boolean loading;
    /**
     * True from the start of a touch scroll until the list is idle; rows skip the cache lookup
     * while it is set.
     */
    private boolean scrolling;
    private AsyncTask<Void, Void, Void> loadTask;

    private CatalogListener chapterSelectListener;

    /**
     * Set by setNightMode; once true, loadChapters uses the stored nightMode instead of the user
     * setting.
     */
    private boolean themeApplied;
    private boolean nightMode;
    /**
     * These stay zero until applyTheme runs, and the adapter takes zero to mean no theme and falls
     * back to its own colours.
     */
    private int titleColor;
    private int unavailableColor;
    private int titleBackgroundColor;
    private int chapterColor;
    /**
     * Only ever set to true, in the background task, when the stored record is a local file.
     */
    private boolean localBook;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_novel_dir, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // In non-book mode setBookData has already started the load, so only book mode starts it
        // here.
        if (bookMode) {
            loadChapters();
        }
    }

    private void initViews() {
        listView = (FastscrollThemedListView) getView().findViewById(R.id.fragment_novel_listview);
        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        titleText = (TextView) getView().findViewById(R.id.fragment_book_novel_dir_title_txt);
        titleText.setText(ResourceUtils.getString(R.string.book_novel_title_txt));
        // Rebinds an adapter that outlived an earlier view, because loadChapters binds only when
        // it first creates the adapter.
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fling states leave the flag as it is, so it stays true through a fling until the
                // list goes idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    //重新设置数据
                    adapter.notifyDataSetChanged();
                    updateTitle(lastPosition);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // onScroll fires on every frame; the header changes only when the first visible
                // row index changes.
                if (i != lastPosition) {
                    lastPosition = i;
                    updateTitle(lastPosition);
                }
            }
        });
    }

    /**
     * Starts at -1 so the first onScroll, whose first visible index is 0 or more, always updates
     * the title.
     */
    private int lastPosition = -1;

    private void updateTitle(int firstVisibleItem) {
        try {
            if (firstVisibleItem < chapters.size()) {
                String txt = chapters.get(firstVisibleItem).getRollName();
                // Rows with no volume name keep the previous header text, so the header shows the
                // last volume seen.
                if (!TextUtils.isEmpty(txt)) {
                    titleText.setText(txt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return void
     * @方法名称：setBookData
     * @功能描述：设置数据
     */
    public void setBookData(final boolean bookMode, Book book, final String chapterId) {
        this.bookMode = bookMode;
        this.book = book;
        this.chapterId = chapterId;
        // A null book gives an empty id, and the background task then skips the presenter call.
        bookId = this.book != null ? this.book.getId() : "";
        if (!bookMode) {
            loadChapters();
        }
    }


    /**
     * 加载目录
     */
    public void loadChapters() {
        try {
            if (getActivity() == null) {
                return;
            }
            if (presenter == null) {
                presenter = new BookMarkPresenter(this);
            }
            // Built once around the shared chapters list; later calls only start a new load.
            if (adapter == null) {
                if (getActivity() != null) {
                    adapter = new ChapterAdapter(getActivity(), chapters, R.layout.item_novel_chapter_view);
                    listView.setAdapter(adapter);
                    // An explicit setNightMode call wins over the stored setting; if neither
                    // applies, colours stay zero and the adapter uses its defaults.
                    if (themeApplied) {
                        applyTheme();
                    } else if (UserSettings.getInstance().isNightMode()) {
                        nightMode = true;
                        applyTheme();
                    }
                    listView.setOnItemClickListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While a task is running a further call does nothing beyond the setup above.
        if (!loading) {
            loadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                    loading = true;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Looks up the stored record by collectId; a local book later refuses taps
                        // on chapters that are not cached.
                        CollectBook collectBook = DataSupport.where("collectId = ?", bookId).findFirst(CollectBook.class);
                        if (collectBook != null && collectBook.isLocalBook(collectBook.getFileType())) {
                            localBook = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (presenter != null 
                            && !TextUtils.isEmpty(bookId)) {
                        // Runs on the worker thread; results arrive through onChaptersLoaded and
                        // onLoadComplete.
                        presenter.loadChapters(bookId,localBook);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    loading = false;
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
    }


    @Override
    public void onChaptersLoaded(final List<ChapterBean> newChapters) {
        // A null or empty result leaves the shown list unchanged but still posts the refresh event
        // below.
        if (newChapters != null && newChapters.size() > 0) {
            try {
                //查找当前位置
                for (int i = 0, size = newChapters.size(); i < size; i++) {
                    if (newChapters.get(i).getOid().equals(chapterId)) {
                        currentIndex = i;
                        break;
                    }
                }
                // The list swap and view updates run inside the posted Runnable, not directly in
                // this callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ChapterBean chapter = newChapters.get(currentIndex);
                            if (chapter != null) {
                                if (!TextUtils.isEmpty(chapter.getRollName())) {
                                    titleText.setText(chapter.getRollName());
                                    titleText.setVisibility(View.VISIBLE);
                                }
                                // Steps back two rows so the reading chapter is not pinned to the
                                // top; index 1 gives -1, which is clamped to 0 below.
                                currentIndex = currentIndex - 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 包含卷分类
                        if (newChapters.get(0).isGroup()) {
                            newChapters.remove(0);
                        }
                        // Clearing and refilling keeps the same list object the adapter holds.
                        chapters.clear();
                        chapters.addAll(newChapters);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(currentIndex < 0 ? 0 : currentIndex);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent on every callback, including empty results, with an action that receivers must
        // match exactly.
        postRefreshBookmarkEvent();
    }

    @Override
    public void onBookMarksLoaded(List<BookMark> bookMarkList) {

    }

    @Override
    public void onLoadComplete() {
        hideLoading();
    }

    private void postRefreshBookmarkEvent() {
        EventMessage event = new EventMessage<>();
        event.setAction("refresh_bookmark_tablayout");
        EventBus.getDefault().post(event);
    }

    /**
     * Appends the adapter's row count, group rows included, to the catalogue label; before the
     * adapter exists only the label is returned.
     */
    public String getCatalogueTitle() {
        String catalText = ResourceUtils.getString(R.string.book_catalogue_txt);
        if (adapter != null) {
            catalText += adapter.getCount();
        }
        return catalText;
    }

    public void setChapterSelectListener(CatalogListener chapterSelectListener) {
        this.chapterSelectListener = chapterSelectListener;
    }

    /**
     * If the adapter does not exist yet, the stored mode is applied when loadChapters creates it.
     */
    public void setNightMode(boolean nightMode) {
        this.themeApplied = true;
        this.nightMode = nightMode;
        if (adapter != null) {
            applyTheme();
        }
    }


    /**
     * Fills the shared colour fields that convertView reads, restyles the header and redraws every
     * row; night mode uses titleColor for the header text and day mode uses chapterColor.
     */
    private void applyTheme() {
        if (nightMode) {
            titleColor = Color.parseColor("#FFFFFF");
            titleBackgroundColor = Color.parseColor("#928278");
            unavailableColor = Color.parseColor("#999999");
            titleText.setBackgroundColor(titleBackgroundColor);
            chapterColor = Color.parseColor("#888888");
            titleText.setTextColor(titleColor);
        } else {
            titleColor = Color.parseColor("#454545");
            titleBackgroundColor = Color.parseColor("#CEC8C0");
            unavailableColor = Color.parseColor("#999999");
            titleText.setBackgroundColor(titleBackgroundColor);
            chapterColor = Color.parseColor("#454545");
            titleText.setTextColor(chapterColor);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Exceptions, for example before the views are bound, are caught and only printed.
     */
    public void showLoading() {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An edge of 0 jumps to the first row; any other value selects past the last row and shows the
     * last row's volume name. An empty list throws, and the catch swallows it.
     */
    public void scrollToEdge(int edge) {
        try {
            if (edge == 0) {
                listView.setSelection(0);
                titleText.setText(adapter.getItem(0).getRollName());
            } else {
                int top = adapter.getCount();
                listView.setSelection(top);
                titleText.setText(adapter.getItem(top - 1).getRollName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Group rows ignore taps.
        ChapterBean chapter = adapter.getItem(position);
        if (!chapter.isGroup()) {
            // For local books only chapters already cached open; others show a toast.
            if (localBook
                    && !BookChapterUtils.isChapterCached(bookId, chapter.getOid())) {
                ToastUtils.show(R.string.import_math_book_chapter_txt);
                return;
            }
            // Book mode starts BookReadActivity with the book and the chapter id; otherwise only
            // the chapter id goes to the listener.
            if (bookMode) {
                if (book != null) {
                    Intent intent = new Intent(getActivity(), BookReadActivity.class);
                    intent.putExtra("book", book);
                    intent.putExtra("type", "detail_new_chapter");
                    intent.putExtra("readChapterId", chapter.getOid());
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                }
            } else {
                if (chapterSelectListener != null && chapter != null) {
                    chapterSelectListener.onChapterSelected(chapter.getOid());
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the background load and drops any list swap still queued on mHandler.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Inner adapter that reads the fragment's chapterId, bookId, scrolling flag and theme colours
     * for each row.
     */
    private class ChapterAdapter extends BaseListAdapter<ChapterBean> {

        private int currentChapterColor;
        private int contentColor;
        private int emptyColor;

        /**
         * The current-chapter highlight is a fixed colour; the plain and missing-content colours
         * come from resources and are used when no theme is set.
         */
        public ChapterAdapter(Context context, List<ChapterBean> data, int mItemLayoutId) {
            super(context, data, mItemLayoutId);
            currentChapterColor = Color.parseColor("#FFA500");
            contentColor = context.getResources().getColor(R.color.color_3F3F3F);
            emptyColor = context.getResources().getColor(R.color.color_999999);
        }

        @Override
        public void convertView(ItemViewHolder viewHolder, ChapterBean item) {
            TextView titleTxt = (TextView) viewHolder.getView(R.id.fragment_book_novel_dir_title_txt);
            LinearLayout contentLayout = (LinearLayout) viewHolder.getView(R.id.fragment_book_novel_dir_txt_layout);
            // Group rows show only the title view; chapter rows show only the content layout.
            if (item.isGroup()) {
                if (titleBackgroundColor != 0) {
                    titleTxt.setBackgroundColor(titleBackgroundColor);
                }
                titleTxt.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // The check uses chapterColor because applyTheme sets it together with titleColor.
                if (chapterColor != 0) {
                    titleTxt.setTextColor(titleColor);
                }
                titleTxt.setText(item.getName());
            } else {
                titleTxt.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                TextView itemNovelChapterName = (TextView) viewHolder.getView(R.id.item_novel_chapter_name);
                itemNovelChapterName.setText(item.getName());
                // Both branches keep the same order: current chapter first, then chapters with
                // content, then the rest, differing only in colour source.
                if (chapterColor != 0) {
                    // 当前章节
                    if (item.getOid().equals(chapterId)) {
                        itemNovelChapterName.setTextColor(currentChapterColor);
                    } else if (item.isHasContent()) {
                        // 已经下载完成的
                        itemNovelChapterName.setTextColor(chapterColor);
                    } else {
                        // 还没下载到本地的
                        itemNovelChapterName.setTextColor(unavailableColor);
                    }
                } else {
                    if (item.getOid().equals(chapterId)) {
                        itemNovelChapterName.setTextColor(currentChapterColor);
                    } else if (item.isHasContent()) {
                        itemNovelChapterName.setTextColor(contentColor);
                    } else {
                        itemNovelChapterName.setTextColor(emptyColor);
                    }
                }
                TextView itemNovelChapterImage = (TextView) viewHolder.getView(R.id.item_novel_chapter_image);
                // Skips the disk cache lookup during touch scrolls; the idle handler redraws the
                // rows afterwards.
                if (scrolling) {
                    itemNovelChapterImage.setVisibility(View.GONE);
                } else {
                    // Tags the marker view with the chapter id of the row it now shows.
                    itemNovelChapterImage.setTag(item.getOid());
                    if (BookChapterUtils.isChapterCached(bookId, item.getOid())) {
                        itemNovelChapterImage.setVisibility(View.VISIBLE);
                    } else {
                        itemNovelChapterImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Row index of the reading chapter, shifted back two in the posted Runnable before the list
     * scrolls to it.
     */
    private int currentIndex = 0;

    @Override
    protected void handleEvent(EventMessage eventMessage) {

    }
}
