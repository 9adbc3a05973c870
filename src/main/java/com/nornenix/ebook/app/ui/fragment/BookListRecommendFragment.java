/*
 * Shows a paged, pull-to-refresh list of book elements of one type, fetched through
 * BookListPresenter.loadBookElements. The loadFinished flag is false from the start of a refresh
 * until a result or failure arrives. forceRefresh goes with every request and is cleared after a
 * result arrives. setForceRefresh may be called before the view exists: it then only stores the
 * flag, and initAdapter re-applies it, which starts the first refresh. Tapping an element opens
 * its list detail screen.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ElementBookAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.presenter.BookListPresenter;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.nornenix.ebook.app.ui.BaseFragment;

import java.util.List;

public class BookListRecommendFragment extends BaseFragment
        implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener, BookListView {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private ElementBookAdapter adapter;

    private BookListPresenter presenter;
    private String type;
    /**
     * Number of the next page to request; incremented in renderBooks, reset in refreshData.
     */
    private int page = 1;
    private boolean loadFinished;
    private boolean forceRefresh;

    public static BookListRecommendFragment newInstance(String type) {
        BookListRecommendFragment fragment = new BookListRecommendFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_booklist_recommend);

        // type must be read before initAdapter, whose initial refresh sends it to the presenter.
        type = getArguments().getString("type");

        initView();
        initAdapter();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });
    }

    private void setRefreshing(boolean isRefresh) {
        if (isRefresh) {
            if (refreshLayout != null) {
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
        adapter = new ElementBookAdapter();
        recyclerView.setAdapter(adapter);

        presenter = new BookListPresenter(this);

        // Keeps any stored flag and starts the initial refresh. It must come after recyclerView and
        // adapter are assigned, or the guard below skips the refresh.
        setForceRefresh(forceRefresh);

        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, recyclerView);
    }

    /**
     * True only when a result or failure has arrived and the pull header has also finished.
     */
    public boolean isLoadComplete() {
        return loadFinished && this.refreshLayout.isRefreshComplete();
    }

    /**
     * Once recyclerView and adapter exist, every call starts a refresh, even one passing false.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        if (recyclerView != null && adapter != null) {
            setRefreshing(true);
        }
    }

    @Override
    protected void handleEvent(EventMessage msg) {

    }

    private void refreshData() {
        try {
            // Cleared first so isLoadComplete reports false while this request is pending.
            loadFinished = false;
            page = 1;
            if (presenter != null) {
                presenter.loadBookElements(type, page, forceRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMoreData() {
        try {
            if (presenter != null) {
                // Requests the current page unchanged; the flag is still passed while the first
                // result has not cleared it.
                presenter.loadBookElements(type, page, forceRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {
        // A failure counts as finished, and page is left unchanged so a retry asks for the same
        // page. forceRefresh stays set for the next request.
        loadFinished = true;
        setRefreshing(false);
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onBooksLoaded(List<Book> books, boolean isFromLocal) {

    }

    @Override
    public void onBookElementsLoaded(List<BookElement> books, boolean isFromLocal) {
        setRefreshing(false);
        // A rendering exception is printed and swallowed, so the flags below are still updated.
        try {
            if (page == 1) {
                renderBooks(true, books);
                adapter.setEnableLoadMore(true);
            } else {
                renderBooks(false, books);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadFinished = true;
        // Cleared only after a result arrives, so later load-more requests go without the force
        // flag.
        forceRefresh = false;
    }

    /**
     * The page counter advances even for an empty page. A page with 6 or more elements keeps
     * load-more enabled; for example, 3 elements ends it.
     */
    private void renderBooks(boolean isFirstPage, List books) {
        page++;
        int size = books == null ? 0 : books.size();
        if (isFirstPage) {
            adapter.setNewData(books);
        } else if (size > 0) {
            adapter.addData(books);
        }
        // a short page means there is nothing more to load
        if (size < 6) {
            adapter.loadMoreEnd(isFirstPage);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        try {
            // Reads from the adapter field rather than the shadowing parameter; a null element
            // opens nothing.
            BookElement bookElement = this.adapter.getItem(position);
            if (bookElement != null) {
                Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
                intent.putExtra("bookElement", bookElement);
                AppNavigator.getInstance().startActivity(getActivity(), intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
