/*
 * Shows a paged list of books in a pull-to-refresh RecyclerView and fetches each page through a
 * presenter, which reports back through the BookListView callbacks. The category, type and period
 * arguments are read once when the lazy view is built and sent unchanged with every request.
 * pageIndex is the only paging state: a pull refresh resets it to 1 and showBooks advances it
 * after each delivered page. Setup starts an automatic refresh, so the first load takes the same
 * path as a manual pull. For the weekly period, when the ad config allows it, an extra type-2 item
 * is spliced into the first page.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookListWithAdAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.presenter.BookListPresenter;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.nornenix.ebook.app.ui.BaseFragment;

import java.util.List;

public class BookRecommendFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, BookListView {
    private String category;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookListWithAdAdapter adapter;
    private BookListPresenter presenter;
    /**
     * Page number the next request asks for; showBooks increments it after each delivered page, so
     * loadMore fetches the page after the last one shown.
     */
    private int pageIndex = 1;
    private String period;
    private String type;
    /**
     * Stays null unless period is "week" and the ad config shows the top-week item; when set, it
     * is added to first pages only.
     */
    private Book extraBook;

    /**
     * The three strings go into the fragment arguments; initAdapter reads them back under the same
     * keys.
     */
    public static BookRecommendFragment newInstance(String category, String type, String period) {
        BookRecommendFragment fragment = new BookRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("type", type);
        bundle.putString("period", period);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_booklist_recommend);
        initViews();
        initAdapter();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the RecyclerView rather than the passed content view, so a pull starts a
                // refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    private void initAdapter() {
        category = getArguments().getString("category");
        type = getArguments().getString("type");
        period = getArguments().getString("period");
        // Calling equals on the literal makes a null period give false instead of throwing.
        if ("week".equals(period) && AdConfig.getInstance().isTopWeekShown()) {
            extraBook = new Book();
            extraBook.setItemType(2);
        }
        presenter = new BookListPresenter(this);
        adapter = new BookListWithAdAdapter(getActivity(), AdConfig.getInstance().getTopWeek());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        // The posted autoRefresh fires onRefreshBegin, which calls refresh(), so the first page
        // loads through the same handler as a manual pull.
        setRefreshing(true);
    }

    private void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Skips the request when the views have not been created yet.
            if (refreshLayout == null) {
                return;
            }
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            });
        } else if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    protected void handleEvent(EventMessage message) {
    }

    private void refresh() {
        try {
            // Resetting to 1 makes onBooksLoaded treat the reply as a fresh list rather than an
            // appended page.
            pageIndex = 1;
            presenter.loadBookList(category, type, period, pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        try {
            presenter.loadBookList(category, type, period, pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {
        setRefreshing(false);
        if (adapter != null) {
            // pageIndex is not advanced on failure, so a retried load-more asks for the same page
            // again.
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onBooksLoaded(List<Book> books, boolean isEnd) {
        setRefreshing(false);
        // A pageIndex of 1 marks the reply to a refresh, because showBooks has not yet incremented
        // it.
        if (pageIndex == 1) {
            // The extra item goes in third place, or last when the page is shorter
            if (extraBook != null && books.size() > 0) {
                // The passed list is changed in place: with 2 books the extra item is appended at
                // index 2, with 5 it is inserted at index 2 and shifts the rest, and an empty page
                // gets none.
                if (books.size() < 3) {
                    books.add(extraBook);
                } else {
                    books.add(2, extraBook);
                }
            }
            showBooks(true, books);
            // Load-more is switched back on after each refresh.
            adapter.setEnableLoadMore(true);
            return;
        }
        showBooks(false, books);
    }

    /**
     * A page with fewer than 6 entries is taken as the last one. The extra item counts too, so a
     * first page of 5 books plus the extra item reaches 6 and load-more stays on.
     */
    private void showBooks(boolean isRefresh, List datas) {
        // Advances even for an empty or null page.
        pageIndex++;
        int size = datas == null ? 0 : datas.size();
        if (isRefresh) {
            adapter.setNewData(datas);
        } else if (size > 0) {
            adapter.addData(datas);
        }
        // loadMoreEnd gets isRefresh, so the end of a one-page list is handled differently from
        // the end reached by scrolling.
        if (size < 6) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onBookElementsLoaded(List<BookElement> books, boolean isEnd) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            Book book = this.adapter.getItem(position);
            // Only type-1 items open the detail screen, so taps on the type-2 extra item do
            // nothing.
            if (book.getItemType() == 1) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("book", book);
                AppNavigator.getInstance().startActivity(getActivity(), intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The null checks cover the case where the lazy view, and with it the adapter, was never
        // created.
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
