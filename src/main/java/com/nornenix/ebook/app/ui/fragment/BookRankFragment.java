/*
 * Shows several ranking lists from one JSON response as a single sectioned list with
 * pull-to-refresh. onCreateViewLazy builds the views and then the adapter, whose refreshData call
 * posts autoRefresh; the refresh handler calls loadRankData, which fetches and parses on a
 * TaskExecutor thread and returns rows to mHandler. parseRankList flattens each ranking into a
 * header row, numbered book rows and a footer row, all Book objects told apart by item type.
 * Tapping a book row opens its detail screen, and a child click maps the row's category title to a
 * rank type and opens the full list for the user's male or female setting. dataLoaded is cleared
 * when a load starts and set again once it ends, whether it succeeded or failed.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookCityAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行
 */
public class BookRankFragment extends com.nornenix.ebook.app.ui.BaseFragment implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener, com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookCityAdapter adapter;
    /**
     * Written false on the worker thread and true from runnables posted to mHandler; isDataReady
     * combines it with the refresh layout's state.
     */
    private boolean dataLoaded;

    /**
     * initViews has to run first, because initAdapter sets the adapter on recyclerView and its
     * refreshData call needs both to be non-null.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_book_city_rank);
        initViews();
        initAdapter();
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests recyclerView instead of the content argument, so a pull starts only when
                // the list cannot scroll further up.
                return com.chanven.lib.cptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) { loadRankData(); }
        });
    }

    /**
     * true starts autoRefresh, which leads to onRefreshBegin and a load; false ends the refresh
     * animation. Both are queued on the layout's message queue with a delay of 0 rather than run
     * on the spot.
     */
    private void updateRefreshState(boolean isLock){
        if(isLock){
            if (refreshLayout != null) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 0);
            }
        }else{
            if (refreshLayout != null) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 0);
            }
        }
    }

    private void initAdapter() {
        adapter = new BookCityAdapter();
        recyclerView.setAdapter(adapter);
        refreshData();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    public boolean isDataReady() {
        // True only after a load has finished and refreshLayout.isRefreshComplete() also returns true.
        return dataLoaded && refreshLayout.isRefreshComplete();
    }

    /**
     * Does nothing until onCreateViewLazy has created the list and adapter; after that each call
     * starts a new refresh and load.
     */
    public void refreshData() {
        if (recyclerView != null && adapter != null) {
            updateRefreshState(true);
        }
    }

    private void loadRankData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so isDataReady reports false for the whole load.
                dataLoaded = false;
                try {
                    long start = System.currentTimeMillis();
                    // A null result skips parsing and falls through to the failure post below.
                    JSONObject jsonObject = DownloadManager.fetchJson(ApiUrls.getTopUrl(), true, true);
                    if (jsonObject != null) {
                        try {
                            final List<Book> dataList = new ArrayList<>();
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            dataList.addAll(parseRankList(jsonData));
                            long end = System.currentTimeMillis();
                            // keep the refresh animation visible for at least 800 ms
                            long diff = end - start > 800 ? 0 : 800 - (end - start);
                            // Delays the result by whatever is left of 800 ms: if fetch and parse
                            // took 300 ms the delay is 500 ms, and if they took 1000 ms the delay
                            // is 0.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateRefreshState(false);
                                    adapter.setNewData(dataList);
                                    dataLoaded = true;
                                }
                            }, diff);
                            // Returning here skips the failure post below, so each load finishes
                            // through exactly one runnable.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null response or any exception; it ends the refresh and marks the
                // load finished while the adapter keeps its earlier rows.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataLoaded = true;
                        updateRefreshState(false);
                    }
                });
            }
        });
    }

    /**
     * Reads six arrays in a fixed order: hot, over, commend, collect, new, vote. Each array that
     * is present adds a header (type 1), its books (type 2) and a footer (type 3); an absent one
     * adds nothing. A hot array of 3 books gives 5 rows: header, scores 1 to 3, footer. Every
     * section has its own try, so a failure stops only that section and keeps the rows it already
     * added; a null jsonData makes each section throw and yields an empty list.
     */
    private List<Book> parseRankList(JSONObject jsonData) {
        List<Book> list = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonData.optJSONArray("hot");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_hot_rank_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                // Rank position within the section, restarting at 1 for each section.
                int score = 1;
                for (int i = 0; i < length; i++) {
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                // The footer is built like a header and switched to type 3, so it carries the
                // category title that onItemChildClick reads.
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = jsonData.optJSONArray("over");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_over_rank_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                int score = 1;
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for a non-object element, and parseBook then
                    // throws; the catch ends this section without its footer.
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = jsonData.optJSONArray("commend");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_recommend_rank_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                int score = 1;
                for (int i = 0; i < length; i++) {
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = jsonData.optJSONArray("collect");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_hot_collect_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                int score = 1;
                for (int i = 0; i < length; i++) {
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = jsonData.optJSONArray("new");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_new_rank_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                int score = 1;
                for (int i = 0; i < length; i++) {
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = jsonData.optJSONArray("vote");
            if (jsonArray != null) {
                String categoryTitle = ResourceUtils.getString(R.string.book_vote_rank_txt);
                list.add(createHeader(categoryTitle));
                int length = jsonArray.length();
                int score = 1;
                for (int i = 0; i < length; i++) {
                    Book book = parseBook(jsonArray.optJSONObject(i));
                    book.setCategoryTitle(categoryTitle);
                    book.setItemType(2);
                    book.setScore(score++);
                    list.add(book);
                }
                Book bookFooter = createHeader(categoryTitle);
                bookFooter.setItemType(3);
                list.add(bookFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * org.json's optString returns an empty string for a missing key, so absent fields become
     * empty text rather than null. The caller sets the item type.
     */
    private Book parseBook(JSONObject jsonData) {
        Book book = new Book();
        book.setName(jsonData.optString("Name"));
        book.setId(jsonData.optString("Id"));
        book.setImg(jsonData.optString("Img"));
        book.setAuthor(jsonData.optString("Author"));
        book.setCName(jsonData.optString("CName"));
        book.setDesc(jsonData.optString("Desc"));
        book.setColor(0);
        return book;
    }

    /**
     * Uses the title both as the shown name and as the category title; parseRankList changes the
     * type to 3 for footers.
     */
    private Book createHeader(String title) {
        Book book = new Book();
        book.setItemType(1);
        book.setCategoryTitle(title);
        book.setName(title);
        book.setColor(0);
        return book;
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        Book book = this.adapter.getItem(position);
        // Only book rows (type 2) open the detail screen; header and footer rows ignore plain
        // taps.
        if (book != null && book.getItemType() == 2) {
            Intent intent = new Intent(this.getActivity(), BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(getActivity(),intent);
        }
    }

    @Override
    public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        Book book = this.adapter.getItem(position);
        String title = book.getCategoryTitle();
        String rankType = "";
        String category = "";
        // Compares against the same string resources parseRankList used for categoryTitle, so the
        // two sets of titles must match. A title that matches none leaves category and rankType
        // empty, and the rank list is still opened with them.
        if(ResourceUtils.getString(R.string.book_hot_rank_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_hot);
            rankType = "hot";
        }else if(ResourceUtils.getString(R.string.book_over_rank_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_finish);
            rankType = "over";
        }else if(ResourceUtils.getString(R.string.book_recommend_rank_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_recommend);
            rankType = "commend";
        }else if(ResourceUtils.getString(R.string.book_new_rank_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_new);
            rankType = "new";
        }else if(ResourceUtils.getString(R.string.book_vote_rank_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_grade);
            rankType = "vote";
        }else if(ResourceUtils.getString(R.string.book_hot_collect_txt).equals(title)){
            category = ResourceUtils.getString(R.string.rank_category_collect);
            rankType = "collect";
        }
        // "man" when the user setting is male, otherwise "lady"; passed to the rank list along
        // with category and rank type.
        String sex = UserSettings.getInstance().isMale() ? "man" : "lady";
        ShareHelper.openRankList(getActivity(),category,sex,rankType);
    }
}
