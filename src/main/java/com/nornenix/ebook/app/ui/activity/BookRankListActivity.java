/*
 * Shows a paged, pull-to-refresh list of books for one Classify passed in the launching intent,
 * and opens a book's detail screen on tap. Pull-to-refresh and the adapter's load-more callback
 * both call CategoryPresenter.loadBooks with the shared pageNumber. The presenter answers through
 * the CategoryView callbacks onBooksLoaded or onLoadFail. A refresh resets pageNumber to 1,
 * fillList advances it after each successful response, and onBooksLoaded reads it to choose
 * between replacing and appending rows. The first page is requested by triggering an automatic
 * refresh once the adapter is attached.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SimpleBookListAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.presenter.CategoryPresenter;
import com.nornenix.ebook.app.mvp.view.CategoryView;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 图书列表页面
 */

public class BookRankListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, CategoryView {
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private SimpleBookListAdapter rankAdapter;
    private CategoryPresenter presenter;
    /**
     * Next page to request; 1 means the next result replaces the list. Once page 1 arrives it
     * becomes 2, so load-more asks for page 2.
     */
    protected int pageNumber = 1;
    private Classify classify;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // The "Classify" extra must be present: initViews reads its name for the title straight
        // away, and every page request passes it to the presenter.
        classify = (Classify) getIntent().getSerializableExtra("Classify");
        initViews();
        // Runs after initViews because it attaches the adapter to the RecyclerView and triggers
        // the refresh layout, both found there.
        initAdapter();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.book_list_actionbar, classify.getName());
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.refresh_rv_layout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down starts a refresh only when the list itself cannot scroll further
                // up.
                return com.chanven.lib.cptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });
    }
    private void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (refreshLayout != null) {
                // autoRefresh is posted to a later pass of the UI thread so the layout is in
                // place; the refresh it starts calls onRefreshBegin, which requests page 1.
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
        presenter = new CategoryPresenter(this);
        rankAdapter = new SimpleBookListAdapter();
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.setOnItemClickListener(this);
        rankAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        // The first load goes through the pull-to-refresh handler rather than a direct refreshData
        // call, so the refresh header is shown while it runs.
        setRefreshing(true);
    }
    private void refreshData() {
        try {
            // Resetting to 1 is what makes onBooksLoaded treat the answer as a replacement.
            pageNumber = 1;
            presenter.loadBooks(classify, pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        try {
            // Uses pageNumber as fillList left it, without advancing it; after a failure the same
            // page is requested again on retry.
            presenter.loadBooks(classify, pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFail() {
        // A failure closes both the refresh header and the load-more footer and leaves pageNumber
        // unchanged.
        setRefreshing(false);
        if (rankAdapter != null) {
            rankAdapter.loadMoreFail();
        }
    }
    @Override
    public void onClassifyLoaded(List<Classify> classifyList) {

    }
    @Override
    public void onBooksLoaded(List<Book> bookList, boolean refresh) {
        setRefreshing(false);
        try {
            // The choice rests on pageNumber, not on the refresh argument. Load-more is switched
            // back on after every first page.
            if (pageNumber == 1) {
                fillList(true, bookList);
                rankAdapter.setEnableLoadMore(true);
            } else {
                fillList(false, bookList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void fillList(boolean refresh, List data) {
        // Advanced on every successful response, including an empty one.
        pageNumber++;
        int size = (null == data) ? 0 : data.size();
        if (refresh) {
            rankAdapter.setNewData(data);
        } else if (size > 0) {
            rankAdapter.addData(data);
        }
        // Fewer than 6 items is taken as the last page. For example, 4 books on page 3 give
        // loadMoreEnd(false) and show the end footer; on page 1 the call is loadMoreEnd(true). Six
        // or more items keep load-more armed.
        if (size < 6) {
            rankAdapter.loadMoreEnd(refresh);
        } else {
            rankAdapter.loadMoreComplete();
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
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(BookRankListActivity.this, BookDetailActivity.class);
        // The item must be Serializable, or this cast throws.
        intent.putExtra("book", (Serializable) rankAdapter.getItem(position));
        AppNavigator.getInstance().startActivity(BookRankListActivity.this, intent);
    }
}
