/*
 * Shows one category's books as a paged, pull-to-refresh list, fetching pages through a
 * BookListPresenter and drawing them when its BookListView callbacks fire. Once the view is lazily
 * created, the layout and pull handler are wired first, then the adapter and presenter are built
 * and an automatic refresh is posted. A pull, or that posted refresh, resets page to 1 and
 * requests the first page. Reaching the list end requests the current page again. Each delivered
 * page advances the counter. Item taps open the book detail screen, and the adapter is paused,
 * resumed and destroyed along with the fragment's lazy lifecycle.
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
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.nornenix.ebook.app.ui.BaseFragment;

import java.util.List;

public class BookCategoryFragment extends BaseFragment
        implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener, BookListView {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookListWithAdAdapter adapter;

    private BookListPresenter presenter;
    private String categoryId;
    private String type;
    /**
     * Holds the number of the next page to request: renderBooks increments it after each delivered
     * page, and refreshData puts it back to 1.
     */
    private int page = 1;

    /**
     * Built only for the "hot" type when AdConfig enables the category list; otherwise it stays
     * null and onBooksLoaded inserts nothing.
     */
    private Book hotBook;

    /**
     * initData reads the arguments back under these same two keys, so the keys must match.
     */
    public static BookCategoryFragment newInstance(String categoryId, String type) {
        final BookCategoryFragment fragment = new BookCategoryFragment();
        final Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_book_category);
        // initView must run before initData, which sets the adapter on recyclerView and posts a
        // refresh on refreshLayout.
        initView();
        initData();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when recyclerView itself is scrolled to its top, so a
                // pull-down mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });
    }

    private void initData() {
        categoryId = getArguments().getString("categoryId");
        type = getArguments().getString("type");

        // Comparing from the literal keeps a null type from throwing.
        if ("hot".equals(type) && AdConfig.getInstance().isCategoryListShown()) {
            // extra item that is slotted into the first page of the hot list
            hotBook = new Book();
            hotBook.setItemType(2);
        }
        adapter = new BookListWithAdAdapter(getActivity(), AdConfig.getInstance().getCategoryList());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(this);

        presenter = new BookListPresenter(this);
        // The posted autoRefresh ends in onRefreshBegin and then refreshData, so presenter must
        // already be assigned at this point.
        setRefreshing(true);
    }

    private void setRefreshing(boolean isRefresh) {
        if (isRefresh) {
            if (refreshLayout != null) {
                // Posting queues autoRefresh on the view's message queue instead of calling it
                // during setup.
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

    @Override
    protected void handleEvent(EventMessage msg) {

    }

    private void refreshData() {
        page = 1;
        // The reset must come before the request so the reply takes the first-page branch in
        // onBooksLoaded.
        presenter.loadCategoryBooks(categoryId, type, page);
    }

    private void loadMoreData() {
        // Requests the current page as it stands; the counter only moves once a result is
        // rendered.
        presenter.loadCategoryBooks(categoryId, type, page);
    }

    @Override
    public void onLoadFailed() {
        // The page counter is left as is, so a retried load-more asks for the same page.
        setRefreshing(false);
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onBooksLoaded(List<Book> books, boolean isFromLocal) {
        setRefreshing(false);
        if (page == 1) {
            // The extra item is added only to a non-empty first page and lands third when it can:
            // 5 books put it at index 2, 2 books append it as the third item, and 1 book appends
            // it second.
            if (hotBook != null && books.size() > 0) {
                if (books.size() < 3) {
                    books.add(hotBook);
                } else {
                    books.add(2, hotBook);
                }
            }
            renderBooks(true, books);
            adapter.setEnableLoadMore(true);
        } else {
            renderBooks(false, books);
        }
    }

    /**
     * The size tested below includes any inserted extra item. For example, 5 books plus the extra
     * item gives 6, so load-more stays enabled, while 4 books plus the extra item gives 5 and ends
     * it.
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
    public void onBookElementsLoaded(List<BookElement> books, boolean isFromLocal) {

    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter field rather than the parameter that shadows it; a null item is
        // skipped.
        Book book = this.adapter.getItem(position);
        if (book != null) {
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(getActivity(), intent);
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (adapter != null) {
            // Forwards the fragment's lazy resume, pause and destroy to the adapter so it can act
            // on them.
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
