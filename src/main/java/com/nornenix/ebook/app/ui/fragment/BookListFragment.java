/*
 * Lists the BookElement rows stored through LitePal for the one type string passed to newInstance,
 * sorted by their natural order, and opens a row when it is clicked. The type is read in
 * onCreateViewLazy, and the adapter created there is what refresh checks. Until the lazy view is
 * built, outside calls to refresh do nothing. Pull-to-refresh and outside callers both reload
 * through the same refresh.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.ElementBookAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;

import org.litepal.crud.DataSupport;

import java.util.Collections;
import java.util.List;

/**
 * One tab of "my book lists": the locally kept BookElement rows of one type ("my_release",
 * "my_draftBox" or "my_collect"). A draft opens the editor, the others the list's detail page.
 */
public class BookListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private String type;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private ElementBookAdapter adapter;

    /**
     * The type travels in the arguments bundle, so it survives the fragment being recreated.
     */
    public static BookListFragment newInstance(String type) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_booklist_recommend);
        type = getArguments().getString("type");
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks recyclerView rather than the frame's content, so a pull starts only when
                // the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
                // refresh queries and binds synchronously inside this callback, so the header can
                // be closed straight away.
                refreshLayout.refreshComplete();
            }
        });
        adapter = new ElementBookAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    /** Reloads the rows from the database; does nothing before the page's view exists. */
    public void refresh() {
        if (adapter == null) return;
        List<BookElement> list = DataSupport.where("type = ?", type).find(BookElement.class);
        // Sorting uses BookElement's natural order, so BookElement must be Comparable.
        Collections.sort(list);
        adapter.setNewData(list);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BookElement element = this.adapter.getItem(position);
        if (element == null) return;
        // A draft opens in the editor; every other type opens the detail page. Both get the
        // element as the "bookElement" extra.
        if ("my_draftBox".equals(type)) {
            Intent intent = new Intent(getActivity(), CreateBookListActivity.class);
            intent.putExtra("bookElement", element);
            // Started from the activity with request code 11000, so the result reaches the
            // activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 11000);
        } else {
            Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
            intent.putExtra("bookElement", element);
            AppNavigator.getInstance().startActivity(getActivity(), intent);
        }
    }
}
