/*
 * Lists saved websites and browsing history from the LitePal database in one RecyclerView, with
 * synthetic rows splitting the list into sections. The list is rebuilt by querying on a
 * TaskExecutor worker and posting the result to the main thread through mHandler, once on creation
 * and again on later resumes. Row buttons can clear a section, expand the saved section, open a
 * site in WebSiteActivity or delete one entry. Clearing and expanding reload the list, while
 * deleting removes the row in place. Item types are 1 for the saved title, 2 for an entry, 3 for
 * the more row and 4 for the history title.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.TxtDownloadCollectAdapter;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 网站收藏与历史界面
 */

public class TxtCollectFragment extends com.nornenix.ebook.app.ui.BaseFragment {
    private RecyclerView recyclerView;
    private SwipeItemLayout.OnSwipeItemTouchListener swipeListener;
    private TxtDownloadCollectAdapter adapter;
    /**
     * firstResume skips the first onResumeLazy reload. loading is true while the worker thread runs a
     * query. Once showAllHistory is set, it stays true for the life of this fragment.
     */
    private boolean firstResume = true, showAllHistory, loading;

    public static TxtCollectFragment newInstance() {
        TxtCollectFragment fragment = new TxtCollectFragment();
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_txt_collect);
        initRecyclerView();
        initAdapter();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        swipeListener = new SwipeItemLayout.OnSwipeItemTouchListener(getActivity());
        recyclerView.addOnItemTouchListener(swipeListener);
    }

    private void initAdapter() {
        adapter = new TxtDownloadCollectAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The first load happens here, which is why onResumeLazy skips its first call.
        loadCollects();
        initListeners();
    }

    private void initListeners() {
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int position) {
                int id = view.getId();
                switch (id) {
                    case R.id.include_item_clear_bt:
                        // Position 0 is the saved-sites title row, so its clear button deletes all
                        // saved sites. A clear button at any other position deletes all history.
                        if (position == 0) {
                            DataSupport.deleteAll(TxtCollect.class, "type = ?",
                                    "SP_WEBVIEW_WEBSITE_COLLECT_KEY");
                        } else {
                            DataSupport.deleteAll(TxtCollect.class, "type = ?",
                                    "SP_WEBVIEW_WEBSITE_HISTORY_KEY");
                        }
                        loadCollects();
                        break;
                    case R.id.item_more_bt:
                        // Raises the saved-site limit from 3 to 30 for this query and every later
                        // one.
                        showAllHistory = true;
                        loadCollects();
                        break;
                    case R.id.item_txt_download_history_layout:
                        TxtCollect txtCollect = adapter.getItem(position);
                        // A null item is skipped, so no activity opens.
                        if (txtCollect != null) {
                            WebSiteActivity.start(getActivity(), txtCollect.getTitle(), txtCollect.getUrl());
                        }
                        break;
                    case R.id.item_txt_download_history_delete:
                        // The row is removed from the list before the database delete. The delete
                        // removes only the stored entry behind this row.
                        TxtCollect deleteCol = adapter.getItem(position);
                        adapter.remove(position);
                        adapter.notifyDataSetChanged();
                        deleteCol.delete();
                        break;
                }
            }
        });
    }

    /**
     * 读取收藏与历史
     */
    private void loadCollects() {
        // Runs queryCollects on a worker thread and hands the list to the main thread. loading is
        // cleared right after the post, before the posted update has run. If the adapter is null
        // on delivery, the result is dropped.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loading = true;
                final List<TxtCollect> historyList = queryCollects();    //在子线程加载数据
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {

                            adapter.setNewData(historyList);
                        }
                    }
                });
                loading = false;
            }
        });
    }

    /**
     * 读取收藏与历史
     */
    private List<TxtCollect> queryCollects() {
        List<TxtCollect> aList = new ArrayList<>();
        try {
            TxtCollect title1Item = new TxtCollect("", "", "TYPE_ITEM_TITLE_COLLECT");
            title1Item.setItemType(1);
            aList.add(title1Item);
            // Saved sites come newest first (id desc): 3 normally, or 30 once the list is
            // expanded.
            int limit = showAllHistory ? 30 : 3;
            List<TxtCollect> collects = DataSupport.order("id desc")
                    .where("type = ?", "SP_WEBVIEW_WEBSITE_COLLECT_KEY")
                    .limit(limit).find(TxtCollect.class);
            if (collects != null && collects.size() > 0) {
                for (TxtCollect collect : collects) {
                    collect.setItemType(2);
                }
                aList.addAll(collects);
                // The more row appears only when the list is not expanded and more than 3 saved
                // sites exist. For example, 5 saved sites give 3 rows plus the more row. With none
                // saved, neither entries nor the more row appear.
                if (!showAllHistory && DataSupport.where("type = ?",
                        "SP_WEBVIEW_WEBSITE_COLLECT_KEY").count(TxtCollect.class) > 3) {
                    TxtCollect moreItem = new TxtCollect("", "", "TYPE_ITEM_MORE");
                    moreItem.setItemType(3);
                    aList.add(moreItem);
                }
            }
            TxtCollect title2Item = new TxtCollect("", "", "TYPE_ITEM_TITLE_HISTORY");
            title2Item.setItemType(4);
            aList.add(title2Item);
            // History is always capped at the newest 30 entries.
            List<TxtCollect> histories = DataSupport.order("id desc").limit(30)
                    .where("type = ?", "SP_WEBVIEW_WEBSITE_HISTORY_KEY")
                    .find(TxtCollect.class);
            if (histories != null && histories.size() > 0) {
                for (TxtCollect his : histories) {
                    his.setItemType(2);
                }
                aList.addAll(histories);
            }
        } catch (Exception e) {
            // On a database error, the list keeps whatever rows were added before the failure,
            // which is at least the first title row.
            e.printStackTrace();
        }

        return aList;
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // Skips the first resume, because onCreateViewLazy has already loaded the list. It also
        // skips any resume that arrives while a query is running.
        if (!firstResume) {
            if (!loading) {
                loadCollects();
            }
        } else {
            firstResume = false;
        }
    }
}
