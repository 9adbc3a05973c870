/*
 * Shows one book's bookmarks in a list, lets a tap jump to a bookmark's chapter and page, and
 * offers an edit mode for deleting selected bookmarks. initViews runs from onActivityCreated and
 * must come before loadBook, which uses recyclerView, creates the adapter and presenter once, and
 * runs the presenter's load on a pool thread. Loaded bookmarks reach the adapter through
 * onBookMarksLoaded, which posts the update to the handler and then sends an EventBus message with
 * the action refresh_bookmark_tablayout. Night mode is kept as a flag and only turned into adapter
 * colors once the adapter exists.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookMarkAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.listener.CatalogListener;
import com.nornenix.ebook.app.presenter.BookMarkPresenter;
import com.nornenix.ebook.app.mvp.view.BookMarkView;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;

import java.util.List;

public class BookMarkFragment extends BaseFragment implements BookMarkView,com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener,com.chad.library.adapter.base.BaseQuickAdapter.OnItemLongClickListener {
    private RecyclerView recyclerView;
    private BookMarkAdapter adapter;
    private BookMarkPresenter presenter;
    private LinearLayout loadingLayout;
    private LinearLayout editLayout;
    private Button cancelButton;
    private Button selectAllButton;
    private String bookId;
    private Book book;
    /**
     * Colors handed to the adapter when it is created; applyTheme is the only place that sets
     * them.
     */
    private int textColor;
    private int subTextColor;
    private boolean nightMode;
    /**
     * The latest load task; each loadBook replaces it, and onDestroy cancels it.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private CatalogListener listener;

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment, and
     * bookmark results are moved onto that thread through it.
     */
    protected Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_mark, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initViews reads getView(), which exists only after onCreateView has
        // returned the inflated layout.
        initViews();
    }

    /**
     * The button with id edit_delete_bt is labelled cancel and leaves edit mode, while the
     * select-all button performs the deletion; both go through the shared onClickListener, and
     * updateSelectAllText(0) gives the delete button its starting label.
     */
    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        editLayout = (LinearLayout) getView().findViewById(R.id.fragment_book_novel_dir_remove_layout);
        cancelButton = (Button) getView().findViewById(R.id.edit_delete_bt);
        cancelButton.setOnClickListener(onClickListener);
        cancelButton.setText(ResourceUtils.getString(R.string.main_cancel));
        selectAllButton = (Button) getView().findViewById(R.id.edit_select_all_bt);
        selectAllButton.setOnClickListener(onClickListener);
        updateSelectAllText(0);
    }

    /**
     * Returns early when the fragment is detached; otherwise keeps the same adapter and presenter
     * across calls and starts a fresh background load for the new book id.
     */
    public void loadBook(Book book){
        if(getActivity() == null){
            return;
        }
        this.book = book;
        this.bookId = book.getId();
        if (adapter == null) {
            adapter = new BookMarkAdapter(textColor, subTextColor);
            recyclerView.setAdapter(adapter);
            showBookMarksListeners();
            // setNightMode only stores the flag while the adapter is null, so a night setting made
            // earlier is applied here.
            if(nightMode){
                applyTheme(nightMode);
            }
        }
        if(presenter == null){
            presenter = new BookMarkPresenter((BookMarkView)this);
        }

        // The AsyncTask callbacks run in order: showLoading on the UI thread, the presenter's load
        // on a worker, then hideLoading on the UI thread. THREAD_POOL_EXECUTOR lets this task run
        // alongside other AsyncTasks instead of waiting in the default serial queue.
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                BookMarkFragment.this.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                presenter.loadBookMarks(bookId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BookMarkFragment.this.hideLoading();
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showBookMarksListeners() {
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    /**
     * Appends the item count directly to the label with no separator; with 3 bookmarks the title
     * is the label followed by "3", and before any book is loaded only the label is returned.
     */
    public String getTitle() {
        String title = ResourceUtils.getString(R.string.book_mark_txt);
        if (adapter != null) {
            title += adapter.getItemCount();
        }
        return title;
    }

    public void setNightMode(boolean isNightMode) {
        this.nightMode = isNightMode;
        if(adapter != null){
            applyTheme(nightMode);
        }
    }

    /**
     * Night mode uses fixed hex colors and day mode uses color resources; both update the edit bar
     * background, push the colors to the adapter and redraw every row. It needs editLayout from
     * initViews and a non-null adapter.
     */
    private void applyTheme(boolean isNightMode) {
        if(isNightMode){
            this.textColor = Color.parseColor("#A1A1A1");
            this.subTextColor = Color.parseColor("#888888");
            editLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
        }else{
            this.textColor = getResources().getColor(R.color.color_333333);
            this.subTextColor = getResources().getColor(R.color.color_666666);
            editLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        }
        adapter.setColors(textColor, subTextColor);
        adapter.notifyDataSetChanged();
    }

    /**
     * A count of 0 shows the plain delete label; any other count fills the main_delete_batch
     * format, so 2 selected rows put "2" into the label.
     */
    private void updateSelectAllText(int selectCount) {
        if (selectCount == 0) {
            selectAllButton.setText(ResourceUtils.getString(R.string.main_delete));
        } else {
            selectAllButton.setText(ResourceUtils.getString(R.string.main_delete_batch, new Object[]{String.valueOf(selectCount)}));
        }
    }

    public boolean isEditing() {
        return adapter == null ? false : adapter.isEditMode();
    }

    public void setListener(CatalogListener listener) {
        this.listener = listener;
    }

    /**
     * The loading layout is looked up on the first call and then cached.
     */
    public void showLoading() {
        if (loadingLayout == null) {
            loadingLayout = (LinearLayout) getView().findViewById(R.id.fragment_loading_layout);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Null until showLoading has run once, so hiding before any showing does nothing.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChaptersLoaded(List<ChapterBean> chapterList) {

    }

    @Override
    public void onBookMarksLoaded(final List<BookMark> bookMarks) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setNewData(bookMarks);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        postRefreshEvent();
    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        if(!this.adapter.isEditMode()) {
            enterEditMode();
        }
        return true;
    }

    private SafeClickListener onClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()){
                case R.id.edit_select_all_bt:
                    if(adapter != null){
                        // takeSelected receives the presenter and returns a count that becomes the
                        // button label; a result of 0 restores the plain delete text.
                        int num = adapter.takeSelected(presenter);
                        updateSelectAllText(num);
                        // This reload runs on the click thread, not in a background task like the
                        // one loadBook starts.
                        presenter.loadBookMarks(bookId);
                        postRefreshEvent();
                    }
                    break;
                case R.id.edit_delete_bt:
                    if(adapter != null){
                        adapter.setEditMode(false);
                    }
                    exitEditMode();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        try {
            BookMark bookMark = this.adapter.getItem(position);
            if(this.adapter.isEditMode()) {
                int selectCount = this.adapter.toggleSelection(bookMark, position);
                updateSelectAllText(selectCount);
            }else{
                if(listener != null && bookMark != null){
                    listener.onChapterSelected(bookMark.getChapterId(),Integer.parseInt(bookMark.getReadPage()));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void postRefreshEvent(){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("refresh_bookmark_tablayout");
        org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
    }

    /**
     * Does nothing on an empty list. Before any book is loaded the adapter is null, so
     * getItemCount throws and the catch only logs it.
     */
    public void enterEditMode() {
        try {
            if(adapter.getItemCount() == 0){
                return;
            }
            updateSelectAllText(0);
            editLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the edit bar and clears edit mode without resetting the delete label; enterEditMode
     * resets it on the next entry.
     */
    public void exitEditMode() {
        try {
            editLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // Passing null drops every pending runnable, so a queued bookmark update cannot reach the
        // adapter after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
