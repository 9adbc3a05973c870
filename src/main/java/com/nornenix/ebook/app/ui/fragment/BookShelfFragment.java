/*
 * Runs the bookshelf tab as the BookshelfView that BookshelfPresenter is given. setGridMode and
 * showShelf are the callbacks that build the adapter and bind rows. Clicks, long clicks and
 * book-menu choices become navigation or presenter calls. The current list is kept in books
 * without any ad cell, so a mode change can rebuild the adapter and rebind at once. Database reads
 * in loadShelf run on TaskExecutor and come back through mHandler before touching views. Edit mode
 * lives in the adapter, and setEditMode pairs it with a bottom EditPopupWindow and a drawer-lock
 * event.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.BookShelfTextAd;
import com.nornenix.ebook.app.adapter.BookShelfListAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.display.AppDataManager;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.mvp.view.BookshelfView;
import com.nornenix.ebook.app.presenter.BookshelfPresenter;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.ui.activity.ImportFileActivity;
import com.nornenix.ebook.app.ui.activity.WifiBookActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.CacheFileUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.BookCacheDialog;
import com.nornenix.ebook.app.widget.BookMenuDialog;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.EditPopupWindow;
import com.nornenix.ebook.app.widget.ReNameDialog;
import com.nornenix.ebook.app.widget.ShelfModeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * Main tab 0: the shelf. A click opens the book (in edit mode it ticks it), a long click opens
 * the book menu. The bar above the list reaches search, import, WiFi import, the display mode and
 * edit mode, whose bottom bar selects all or deletes.
 */
public class BookShelfFragment extends BaseFragment implements BookshelfView, View.OnClickListener {
    private BookshelfPresenter presenter;
    private BookShelfListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private View adLayout;
    private EditPopupWindow editPopup;
    private BookShelfTextAd textAd;
    private ProgressDialog progressDialog;
    /**
     * The last list given to bindBooks, without the ad cell. It starts empty, so a rebuild before
     * the first load binds nothing.
     */
    private List<CollectBook> books = new ArrayList<>();
    /** Whether the adapter carries the type-1 ad cell at index 0. */
    private boolean adShown;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_book_shelf);
        recyclerView = (RecyclerView) findViewById(R.id.shelf_rv);
        emptyView = findViewById(R.id.shelf_empty_txt);
        adLayout = findViewById(R.id.shelf_ad_layout);
        View searchButton = findViewById(R.id.shelf_search_bt);
        // Search is hidden on a local-only shelf; the server sync below is skipped there too.
        searchButton.setVisibility(isLocalOnly() ? View.GONE : View.VISIBLE);
        searchButton.setOnClickListener(this);
        findViewById(R.id.shelf_import_bt).setOnClickListener(this);
        findViewById(R.id.shelf_wifi_bt).setOnClickListener(this);
        findViewById(R.id.shelf_mode_bt).setOnClickListener(this);
        findViewById(R.id.shelf_edit_bt).setOnClickListener(this);
        presenter = new BookshelfPresenter(this);
        // The stored shelf mode is applied before any books are loaded or synced.
        presenter.updateShelfMode();
        initTextAd();
        if (!isLocalOnly()) {
            presenter.syncShelf(false);
        }
    }

    /** SingleShelfFragment shows only local books, without search and server sync. */
    protected boolean isLocalOnly() {
        return false;
    }

    private void initTextAd() {
        // When the text-link ad is off, adLayout keeps its layout visibility and textAd stays
        // null; the lifecycle methods check for null.
        if (!AdConfig.getInstance().isShelfTxtLinkShown()) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        textAd = new BookShelfTextAd();
        textAd.init(getActivity(), adLayout, AdConfig.getInstance().getShelfTxtLink(), new AdCloseListener() {
            @Override
            public void onAdEvent(int positionId) {
                // Closing the ad hides its strip and releases the ad.
                adLayout.setVisibility(View.GONE);
                textAd.destroy();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shelf_search_bt:
                BookSearchActivity.start(getActivity(), "externalSearch");
                break;
            case R.id.shelf_import_bt:
                AppNavigator.getInstance().startActivity(getActivity(), new Intent(getActivity(), ImportFileActivity.class));
                break;
            case R.id.shelf_wifi_bt:
                AppNavigator.getInstance().startActivity(getActivity(), new Intent(getActivity(), WifiBookActivity.class));
                break;
            case R.id.shelf_mode_bt:
                showModeDialog();
                break;
            case R.id.shelf_edit_bt:
                // -1 means nothing is preselected when edit mode is switched on from the bar.
                setEditMode(!isEditMode(), -1);
                break;
        }
    }

    /** Modes 0 and 1 are grids (3 and 4 columns), 2 and 3 lists (normal and compact rows). */
    private void showModeDialog() {
        List<String> modes = Arrays.asList(getString(R.string.shelf_mode_grid), getString(R.string.shelf_mode_grid_small),
                getString(R.string.shelf_mode_list), getString(R.string.shelf_mode_list_small));
        // The dialog marks the stored mode. A chosen position is saved as the new mode and then
        // applied again through the presenter.
        new ShelfModeDialog(getActivity(), modes, UserSettings.getInstance().getShelfMode(), new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                UserSettings.getInstance().setShelfMode(position);
                presenter.updateShelfMode();
            }
        }).getDialog().show();
    }

    /** Rebuilds the adapter for the stored shelf mode. */
    @Override
    public void setGridMode(boolean gridMode) {
        if (adapter != null) {
            // Ads held by the old adapter are released before it is replaced.
            adapter.destroyAds();
        }
        int mode = UserSettings.getInstance().getShelfMode();
        // Mode 2 gets the normal list row; the other list mode gets the compact row.
        int layout = gridMode ? R.layout.include_book_shelf_grid
                : mode == 2 ? R.layout.include_book_shelf_list : R.layout.include_book_shelf_list_small;
        // Grid shelves decide on the ad cell by the cover-ad switch, list shelves by the native-ad
        // switch.
        adShown = gridMode ? AdConfig.getInstance().isCoverShown() : AdConfig.getInstance().isShelfNativeShown();
        // Read before the adapter is replaced, because isEditMode asks the adapter.
        boolean edit = isEditMode();
        adapter = new BookShelfListAdapter(getActivity(), new ArrayList<CollectBook>(), !gridMode, layout, adShown, false);
        // Grid columns: mode 0 gives 3, the other grid mode gives 4.
        recyclerView.setLayoutManager(gridMode ? new GridLayoutManager(getActivity(), mode == 0 ? 3 : 4) : new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // List rows report clicks as child clicks on item_shelf_list_layout, grid cells as item clicks.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                onBookClick(position);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter a, View view, int position) {
                return onBookLongClick(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                if (view.getId() == R.id.item_book_shelf_delete) {
                    // The row's delete button passes only that book, and it still goes through the
                    // confirmation dialog.
                    confirmDelete(Collections.singletonList(adapter.getItem(position)));
                } else {
                    onBookClick(position);
                }
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter a, View view, int position) {
                return onBookLongClick(position);
            }
        });
        // Rebinds the cached list, so the new layout fills without a database read.
        bindBooks(books);
        if (edit) {
            // Restores edit mode on the new adapter; the popup and its count are left as they
            // were.
            adapter.setEditMode(true);
        }
    }

    private void onBookClick(int position) {
        CollectBook book = adapter.getItem(position);
        if (book == null) {
            return;
        }
        if (isEditMode()) {
            // In edit mode a tap ticks or unticks any item, the ad cell included. The popup shows
            // the count that toggleSelection returns.
            editPopup.updateCount(adapter.toggleSelection(position));
        } else if (book.getItemType() != 1) {
            Intent intent = new Intent(getActivity(), BookReadActivity.class);
            intent.putExtra("collectBook", book);
            AppNavigator.getInstance().startActivity(getActivity(), intent);
        }
    }

    private boolean onBookLongClick(int position) {
        CollectBook book = adapter.getItem(position);
        // Returning false leaves the long click unconsumed for the ad cell, a missing item, or
        // edit mode.
        if (book == null || book.getItemType() == 1 || isEditMode()) {
            return false;
        }
        showBookMenu(book);
        return true;
    }

    private void showBookMenu(final CollectBook book) {
        new BookMenuDialog(getActivity(), book, new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                onMenuItem(book, position);
            }
        }).getDialog().show();
    }

    /**
     * Online menu: info, catalogue, comment, download, pin, delete, clear cache, share. The local
     * menu (pin, catalogue, delete, rename) is mapped onto the same actions, rename being 8.
     */
    private void onMenuItem(CollectBook book, int position) {
        // Local books get a four-item menu, and its position picks from {4, 1, 5, 8}. For example,
        // position 2 (delete) becomes action 5 and position 3 becomes 8 (rename). Online positions
        // are used unchanged.
        int action = book.isLocalBook(book.getFileType()) ? new int[]{4, 1, 5, 8}[position] : position;
        switch (action) {
            case 0:
                BookDetailActivity.start(getActivity(), book.getCollectId());
                break;
            case 1:
                Intent intent = new Intent(getActivity(), BookNovelDirActivity.class);
                intent.putExtra("book", toBook(book));
                intent.putExtra("readChapterId", book.getReadChapterId());
                AppNavigator.getInstance().startActivity(getActivity(), intent);
                break;
            case 2:
                ResourceUtils.openComment(getActivity(), book.getCollectId(), book.getName());
                break;
            case 3:
                showCacheDialog(book);
                break;
            case 4:
                ContentValues values = new ContentValues();
                // Pinning toggles: an empty stickTime gets the current time in milliseconds, and a
                // set one is cleared to "".
                values.put("stickTime", TextUtils.isEmpty(book.getStickTime()) ? String.valueOf(System.currentTimeMillis()) : "");
                // Every row with this collectId is updated, then the shelf is reread.
                DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getCollectId());
                loadShelf();
                break;
            case 5:
                confirmDelete(Collections.singletonList(book));
                break;
            case 6:
                CacheFileUtils.deleteCache(book.getCollectId());
                ToastUtils.show(R.string.tips_clear_finish_txt);
                break;
            case 7:
                ShareHelper.shareBook(getActivity(), book.getName(), 1);
                break;
            case 8:
                showRenameDialog(book);
                break;
        }
    }

    private void showCacheDialog(final CollectBook book) {
        new BookCacheDialog(getActivity(), new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String chapterId = book.getFirstChapterId();
                // Caching starts at the first chapter, unless the "cache from here" button was
                // pressed and a read chapter is stored.
                if (v.getId() == R.id.pop_book_cache_at_txt && !TextUtils.isEmpty(book.getReadChapterId())) {
                    chapterId = book.getReadChapterId();
                }
                AppDataManager.getInstance().cacheBook(getActivity(), book.getCollectId(), book.getName(), chapterId, true, null);
            }
        }).show();
    }

    private void showRenameDialog(final CollectBook book) {
        final ReNameDialog dialog = new ReNameDialog(getActivity(), book.getName());
        dialog.setConfirmListener(new ReNameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.renameBook(book.getCollectId(), dialog.getInputText());
                // The shelf is reread after the new name is handed to the presenter.
                loadShelf();
            }
        });
        dialog.show();
    }

    /** Asks first; the ad cell is never deleted. */
    private void confirmDelete(List<CollectBook> selected) {
        final List<String> ids = new ArrayList<>();
        for (CollectBook book : selected) {
            // Nulls and the ad cell are dropped, so a selection holding only the ad asks nothing.
            if (book != null && book.getItemType() != 1) {
                ids.add(book.getCollectId());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        DialogTips dialog = new DialogTips(getActivity());
        // The count shown is of books only: three ticked books plus the ad shows 3.
        dialog.setMessageText(ResourceUtils.getString(R.string.shelf_delete_confirm_txt, ids.size()));
        dialog.setOkListener(new DialogTips.OnOkListener() {
            @Override
            public void onOk() {
                String[] idArray = ids.toArray(new String[0]);
                // Both presenter calls get the same ids, in this order. Edit mode then ends and
                // the list is reread.
                presenter.removeBooks(idArray);
                presenter.deleteBooks(idArray);
                setEditMode(false, -1);
                loadShelf();
            }
        });
        dialog.show();
    }

    /**
     * Copies only these fields for the catalogue screen; the other Book fields keep their
     * defaults.
     */
    private static Book toBook(CollectBook collectBook) {
        Book book = new Book();
        book.setId(collectBook.getCollectId());
        book.setName(collectBook.getName());
        book.setImg(collectBook.getIcon());
        book.setCName(collectBook.getBookType());
        book.setAuthor(collectBook.getAuthor());
        book.setDesc(collectBook.getDesc());
        book.setLastChapterId(collectBook.getLastCapterId());
        book.setFirstChapterId(collectBook.getFirstChapterId());
        return book;
    }

    public boolean isEditMode() {
        // Returns false once the view is destroyed, because adapter is then null.
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Edit mode shows the select-all/delete bar and locks the main drawer. A position of 0 or more
     * starts with that item ticked.
     */
    public void setEditMode(boolean edit, int position) {
        if (adapter == null) {
            return;
        }
        adapter.setEditMode(edit);
        // Tells the main screen to lock the drawer while editing and to unlock it when editing
        // ends.
        EventMessage<Boolean> message = new EventMessage<>();
        message.setAction(EventType.MAIN_DRAWER_LOCK);
        message.setData(edit);
        EventBus.getDefault().post(message);
        if (edit) {
            if (editPopup == null) {
                // The popup is created once and reused in later edit sessions.
                editPopup = new EditPopupWindow(getActivity(), editListener);
            }
            // Given a position, the count comes from ticking that item; with -1 the count shown is
            // 0.
            editPopup.updateCount(position >= 0 ? adapter.toggleSelection(position) : 0);
            // Keeps the popup from being shown twice when edit mode is set while already editing.
            if (!editPopup.isShowing()) {
                editPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
            }
        } else if (editPopup != null) {
            editPopup.dismiss();
        }
    }

    private SafeClickListener editListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            if (v.getId() == R.id.edit_select_all_bt) {
                // toggleSelectAll returns the new selected count, which is passed as both
                // arguments of updateButtons.
                int count = adapter.toggleSelectAll();
                editPopup.updateButtons(count, count);
            } else if (v.getId() == R.id.edit_delete_bt) {
                // Only the ticked items go to confirmation, and the ad cell is filtered out there.
                confirmDelete(adapter.getSelectedBooks());
            }
        }
    };

    protected void loadShelf() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The read runs on TaskExecutor; showShelf then posts the result through mHandler.
                showShelf(isLocalOnly() ? presenter.getLocalBooks() : presenter.getCollectBooks());
            }
        });
    }

    private void bindBooks(List<CollectBook> list) {
        if (adapter == null) {
            return;
        }
        // A null list becomes an empty one, so books is never null.
        books = list == null ? new ArrayList<CollectBook>() : list;
        // Works on a copy, so adding the ad cell leaves books without it.
        List<CollectBook> data = new ArrayList<>(books);
        // The ad cell goes to index 0 only when there is at least one book, so an empty shelf
        // shows just the empty text.
        if (adShown && !data.isEmpty()) {
            CollectBook adItem = new CollectBook();
            adItem.setItemType(1);
            adItem.setCollectId(EventType.DEFAULT_COLLECT_ID);
            // A type-1 cell marked new takes part in edit mode.
            adItem.setNew(true);
            data.add(0, adItem);
        }
        adapter.setNewData(data);
        // Emptiness is judged on the books alone, not on the data that includes the ad.
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showShelf(final List<CollectBook> books) {
        // Binding is posted to mHandler because showShelf is called from the loadShelf worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bindBooks(books);
            }
        });
    }

    @Override
    public void showShelf(List<CollectBook> books, boolean sync) {
        // The sync flag is ignored; both forms bind the same way.
        showShelf(books);
    }

    @Override
    public void showProgress(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is made once, and only while the fragment has an activity; touches
                // outside it do not close it.
                if (progressDialog == null && getActivity() != null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog != null) {
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void updateProgressText(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // Only changes the message of a dialog that already exists; before
                    // showProgress it does nothing.
                    progressDialog.setMessage(text);
                }
            }
        });
    }

    @Override
    protected void handleEvent(EventMessage message) {
        String action = message.getAction();
        if (ResourceUtils.REFRESH_SHELF.equals(action)) {
            loadShelf();
        } else if ("login_action".equals(action) && presenter != null && !isLocalOnly()) {
            presenter.syncShelf(false);
        } else if ((EventType.VIP_AD_CLICKED.equals(action) || EventType.SHELF_AD_EDIT_CLICK.equals(action)) && isEditMode() && adShown) {
            // An ad clicked in edit mode is ticked like a book.
            editPopup.updateCount(adapter.toggleSelection(0));
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The shelf is reread on every resume, so changes made in other screens show up.
        loadShelf();
        adapter.resumeAds();
        if (textAd != null) {
            textAd.resume();
        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        adapter.pauseAds();
        if (textAd != null) {
            textAd.pause();
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        adapter.destroyAds();
        if (textAd != null) {
            textAd.destroy();
        }
        if (editPopup != null) {
            editPopup.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared so that later bindBooks and setEditMode calls return early and isEditMode
        // reports false.
        adapter = null;
    }
}
