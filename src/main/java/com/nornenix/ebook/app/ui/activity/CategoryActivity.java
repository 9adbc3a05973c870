/*
 * Shows book categories in a two-column grid and opens the tapped category's book list. Categories
 * are requested from CategoryPresenter once, on the first window focus gain. The presenter answers
 * through onClassifyLoaded or onLoadFail, and both hide the loading overlay.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookCategoryAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.presenter.CategoryPresenter;
import com.nornenix.ebook.app.mvp.view.CategoryView;
import com.nornenix.ebook.app.ui.BaseActivity;

import java.util.List;

public class CategoryActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, CategoryView {
    private RecyclerView recyclerView;
    private CategoryPresenter presenter;
    /**
     * Stays null until initData runs, which lets onWindowFocusChanged use it to tell whether data
     * has been requested yet.
     */
    private BookCategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_city_classify);
        initViews();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_category_toolbar, R.string.main_tab_book_city_category_txt);
        this.recyclerView = (RecyclerView) findViewById(R.id.category_recyclerview);
        // Two columns; the fixed size lets the RecyclerView skip re-measuring itself when items
        // change.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
    }

    private void initData() {
        presenter = new CategoryPresenter(this);
        categoryAdapter = new BookCategoryAdapter();
        // The adapter is attached before the request goes out, so the result always has a target.
        recyclerView.setAdapter(categoryAdapter);
        presenter.loadClassifies();
        categoryAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClassifyLoaded(List<Classify> classifyList) {
        hideLoading();
        // A null list keeps the current rows (none on the first load) but still removes the
        // overlay.
        if (classifyList != null) {
            categoryAdapter.setNewData(classifyList);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // data is loaded lazily on the first focus gain
        if (hasFocus && categoryAdapter == null) {
            initData();
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public void onLoadFail() {
        hideLoading();
    }

    private void hideLoading() {
        // This only hides the overlay and nothing in this class shows it again, so after a failed
        // load the grid stays empty with no retry.
        findViewById(R.id.include_loading_layout).setVisibility(View.GONE);
    }

    /**
     * Left empty because this screen requests only categories.
     */
    @Override
    public void onBooksLoaded(List<Book> bookList, boolean refresh) {

    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // A null item is skipped, and any exception raised while building the intent is logged
            // instead of crashing.
            Classify classify = categoryAdapter.getItem(position);
            if (classify != null) {
                // Passes the name and id separately rather than the whole Classify object, which
                // BookRankListActivity expects instead.
                Intent intent = new Intent(CategoryActivity.this, BookListCategoryActivity.class);
                intent.putExtra("title", classify.getName());
                intent.putExtra("categoryId", classify.getId());
                AppNavigator.getInstance().startActivity(CategoryActivity.this, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
