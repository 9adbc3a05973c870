/*
 * Shows a ranked book list filtered by three tab rows (reader sex, ranking category and time span)
 * that sit in the list header. Any tab change or pull-to-refresh maps the current tab positions to
 * request strings and asks BookListPresenter for page 1, and scrolling to the end asks for the
 * next page. Results come back through the BookListView callbacks, which replace or append adapter
 * data and advance the shared page counter. A floating header text sums up the chosen filters
 * while the tab header is scrolled out of view.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookListWithAdAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.mvp.view.BookListView;
import com.nornenix.ebook.app.presenter.BookListPresenter;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.List;

/**
 * 排行 界面
 */

public class RankFragment extends com.nornenix.ebook.app.ui.BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener, BookListView {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BookListWithAdAdapter adapter;
    private ScrollIndicatorView sexIndicator, categoryIndicator, weekIndicator;
    private TextView headerText;
    /**
     * The index order of each title array matches the tab positions that updateRequestParams maps
     * and that the floating summary text indexes. The arrays are filled from resources when the
     * class loads.
     */
    private static final String[] sexTitles = {ResourceUtils.getString(R.string.rank_category_man_txt), ResourceUtils.getString(R.string.rank_category_woman_txt)};
    private static final String[] categoryTitles = {ResourceUtils.getString(R.string.rank_category_hot_new), ResourceUtils.getString(R.string.rank_category_recommend_new), ResourceUtils.getString(R.string.rank_category_finish_new), ResourceUtils.getString(R.string.rank_category_collect_new), ResourceUtils.getString(R.string.rank_category_new_new), ResourceUtils.getString(R.string.rank_category_grade_new)};
    private static final String[] weekTitles = {ResourceUtils.getString(R.string.rank_week_txt), ResourceUtils.getString(R.string.rank_month_txt), ResourceUtils.getString(R.string.rank_all_txt)};
    private BookListPresenter presenter;
    /**
     * Request parameters last built by updateRequestParams from the tab positions; every load call
     * sends them unchanged.
     */
    private String sex, category, week;
    /**
     * Number of the page the next request asks for. loadFirstPage resets it to 1, and showBooks
     * raises it by one after each successful response.
     */
    private int page = 1;
    /**
     * Placeholder row of item type 2 that is inserted into the first page of the week ranking. It
     * stays null when the ad config does not show it, and a null value turns the insertion off.
     */
    private Book headerBook;
    private LinearLayout loadingLayout;
    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_top_rank_new);
        // initViews must run first, because initData uses recyclerView and the listeners wired up
        // there.
        initViews();
        initData();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.fragment_rank_list_toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);
        headerText = (TextView) findViewById(R.id.fragment_top_rank_header_txt);
        headerText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        // Pull-to-refresh is allowed only when the list cannot scroll any further up, and it
        // reloads from page 1.
        refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return com.chanven.lib.cptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFirstPage();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager != null) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    // Position 0 is the header view that holds the tab rows, so the floating
                    // summary is hidden while that view is on screen.
                    if (firstPosition == 0) {
                        if (headerText.getVisibility() != View.GONE) {
                            headerText.setVisibility(View.GONE);
                        }
                    } else {
                        // The text is rebuilt only when the summary switches from hidden to
                        // visible. For example, tab positions 1, 2, 0 join sexTitles[1],
                        // categoryTitles[2] and weekTitles[0] with two spaces between them.
                        if (headerText.getVisibility() != View.VISIBLE) {
                            int sex = sexIndicator.getCurrentItem();
                            int category = categoryIndicator.getCurrentItem();
                            int week = weekIndicator.getCurrentItem();
                            headerText.setText(sexTitles[sex] + "  " + categoryTitles[category] + "  " + weekTitles[week]);
                            headerText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * With true, autoRefresh is posted to the layout's message queue rather than run at once. With
     * false, the refresh indicator is closed. Both branches do nothing before refreshLayout
     * exists.
     */
    private void setRefreshing(boolean refreshing) {
        if (refreshing) {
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

    private void initData() {
        // The adapter is built before the header because initHeaderView adds its view to it.
        adapter = new BookListWithAdAdapter(getActivity(), AdConfig.getInstance().getTopWeek(), true);
        recyclerView.setAdapter(adapter);
        // The indicators must exist before updateRequestParams reads their current items below.
        initHeaderView();
        if (AdConfig.getInstance().isTopWeekShown()) {
            headerBook = new Book();
            headerBook.setItemType(2);
        }
        presenter = new BookListPresenter(this);
        updateRequestParams();
        loadFirstPage();
        // Load-more calls loadNextPage, and by then showBooks has already advanced the page
        // number.
        adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(this);
    }

    private void initHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.include_rank_header_layout, null);
        adapter.addHeaderView(headerView);
        sexIndicator = (ScrollIndicatorView) headerView.findViewById(R.id.include_rank_header_sex_indicatorview);
        sexIndicator.setSplitAuto(false);
        setupIndicator(sexIndicator, sexTitles);
        categoryIndicator = (ScrollIndicatorView) headerView.findViewById(R.id.include_rank_header_category_indicatorview);
        categoryIndicator.setSplitAuto(false);
        setupIndicator(categoryIndicator, categoryTitles);
        weekIndicator = (ScrollIndicatorView) headerView.findViewById(R.id.include_rank_header_week_indicatorview);
        weekIndicator.setSplitAuto(false);
        setupIndicator(weekIndicator, weekTitles);
    }


    /**
     * Gives a tab row its titles, a rounded drawable behind the selected tab, white and dark text
     * colours, and a listener that rebuilds the request and reloads page 1 on any selection.
     */
    private void setupIndicator(com.shizhefei.view.indicator.Indicator tabIndicator, final String[] titles) {
        tabIndicator.setAdapter(new RankTabAdapter(titles));
        com.shizhefei.view.indicator.slidebar.DrawableBar slideBar = new com.shizhefei.view.indicator.slidebar.DrawableBar(getActivity(), R.drawable.round_border_selector, com.shizhefei.view.indicator.slidebar.ScrollBar.Gravity.CENTENT_BACKGROUND) {
            // Both sizes are the value passed in minus 12dp converted to pixels. For example, if
            // 12dp is 36px, a value of 120 gives 84.
            @Override
            public int getHeight(int position) {
                return position - DensityUtils.dp2px(12f);
            }

            @Override
            public int getWidth(int position) {
                return position - DensityUtils.dp2px(12f);
            }

        };
        tabIndicator.setScrollBar(slideBar);
        com.shizhefei.view.indicator.transition.OnTransitionTextListener colorBar = new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.color_ffffff), ResourceUtils.getColor(R.color.color_333333));
        tabIndicator.setOnTransitionListener(colorBar);
        tabIndicator.setOnItemSelectListener(new com.shizhefei.view.indicator.Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                updateRequestParams();
                loadFirstPage();
            }
        });
    }

    /**
     * Maps tab positions to the strings sent to the presenter. For sex, position 0 gives "man" and
     * any other position gives "lady". Category and week start at "hot" and "week", so a position
     * outside the switch keeps those defaults. For example, category 2 and week 1 give "over" and
     * "month".
     */
    private void updateRequestParams() {
        int sexPosition = sexIndicator.getCurrentItem();
        sex = sexPosition == 0 ? "man" : "lady";
        int categoryPosition = categoryIndicator.getCurrentItem();
        category = "hot";
        switch (categoryPosition) {
            case 0:
                category = "hot";
                break;
            case 1:
                category = "commend";
                break;
            case 2:
                category = "over";
                break;
            case 3:
                category = "collect";
                break;
            case 4:
                category = "new";
                break;
            case 5:
                category = "vote";
                break;
        }
        int weekPosition = weekIndicator.getCurrentItem();
        week = "week";
        switch (weekPosition) {
            case 0:
                week = "week";
                break;
            case 1:
                week = "month";
                break;
            case 2:
                week = "total";
                break;
        }
    }


    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter quickAdapter, View view, int position) {
        try {
            // Only rows of item type 1 open the detail screen; the placeholder (type 2) and any
            // other rows are ignored. Any exception here, such as one from a null item, is printed
            // and swallowed.
            Book book = adapter.getItem(position);
            if (book.getItemType() == 1) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("book", book);
                AppNavigator.getInstance().startActivity(getActivity(), intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toolbar 事件
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the search item does anything here, and the return value still comes from the base
        // onOptionsItemSelected.
        switch (menuItem.getItemId()) {
            case R.id.activity_public_toolbar_search:
                BookSearchActivity.start(getContext());
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void loadFirstPage() {
        // Shows the loading layout and restarts from page 1. An exception from the presenter call
        // is printed and ignored.
        showLoading();
        try {
            page = 1;
            presenter.loadRank(sex, category, week, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNextPage() {
        try {
            // Requests the current page, which showBooks has already moved one past the last page
            // loaded. No loading layout is shown for this request.
            presenter.loadRank(sex, category, week, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadFailed() {
        // Closes every progress indicator and marks the pending load-more as failed.
        hideLoading();
        setRefreshing(false);
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onBooksLoaded(List<Book> books, boolean isLast) {
        hideLoading();
        setRefreshing(false);
        // page still equals 1 only for a response to loadFirstPage, so that response replaces the
        // list and turns load-more back on, while later pages are appended. isLast is not read;
        // showBooks decides the end of paging from the list size.
        if (page == 1) {
            showBooks(true, books);
            adapter.setEnableLoadMore(true);
        } else {
            showBooks(false, books);
        }
    }

    private void showBooks(boolean first, List books) {
        // Advances page first, so the next loadNextPage asks for the following page.
        page++;
        // size is taken before the placeholder is inserted, so the placeholder never counts toward
        // the page-size check below.
        int size = books == null ? 0 : books.size();
        if (first) {
            // 周榜首页插入额外的占位项
            if (this.headerBook != null && "week".equals(this.week)) {
                // With fewer than 3 books the placeholder goes last; otherwise it becomes the
                // third row. For example, 10 books become 11 rows with the placeholder at index 2.
                if (books.size() < 3) {
                    books.add(this.headerBook);
                } else {
                    books.add(2, this.headerBook);
                }
            }
            adapter.setNewData(books);
        } else {
            // An empty later page adds nothing to the list.
            if (size > 0) {
                adapter.addData(books);
            }
        }
        // Fewer than 6 books is treated as the last page, so load-more ends, and on the first page
        // the end footer is hidden. For example, 4 books stop paging, while 6 or more leave it
        // open.
        if (size < 6) {
            adapter.loadMoreEnd(first);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * This screen has no use for element lists, so the callback does nothing.
     */
    @Override
    public void onBookElementsLoaded(List<BookElement> elements, boolean hasNext) {
    }

    /**
     * Tab adapter for one indicator row. Its titles are the same static arrays whose positions
     * updateRequestParams maps.
     */
    private class RankTabAdapter extends com.shizhefei.view.indicator.Indicator.IndicatorAdapter {

        private final String[] titles;

        public RankTabAdapter(String[] titles) {
            this.titles = titles;

        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A recycled view is reused as it is, and only a missing one is inflated. Every tab
            // gets a fixed width of 60dp.
            TextView tabText = (TextView) convertView;
            if (convertView == null) {
                tabText = (TextView) getLayoutInflater().inflate(R.layout.view_tab_top, container, false);
            }
            tabText.setWidth(DensityUtils.dp2px(60f));
            tabText.setText(titles[position]);
            return tabText;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the floating summary scrolls back to position 0, which brings the tab header
        // back into view, where the scroll listener hides the summary.
        recyclerView.scrollToPosition(0);
    }

    private void showLoading() {
        // The loading layout is looked up on first use and then kept in the field.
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
}
