/*
 * Lists the shelf's online books that have a non-empty chapter cache, each with its formatted
 * size, and deletes a book's cache after the user confirms a tap. loadBooks fills two lists in
 * step: the books field and the row strings handed to the adapter. A tapped row's position
 * therefore indexes straight into books, so both lists must keep the same order and length. After
 * a delete, loadBooks runs again and the book drops out, because its cache size is no longer above
 * zero.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SimpleTextAdapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.CacheFileUtils;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache manager: the shelf's online books that keep chapters on disk, with their size. Tapping a
 * row asks, then deletes that book's cached chapters.
 */
public class DownloadManagerActivity extends BaseActivity {
    /**
     * Holds exactly the books shown, in row order, so an adapter position is also an index here.
     */
    private final List<CollectBook> books = new ArrayList<>();
    private SimpleTextAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        initTopBarOnlyTitle(R.id.simple_list_actionbar, R.string.cache_manager_txt);
        emptyText = (TextView) findViewById(R.id.simple_list_empty_txt);
        emptyText.setText(R.string.cache_manager_empty_txt);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.simple_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleTextAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The position matches the books index only because loadBooks adds to both lists
                // together.
                final CollectBook book = books.get(position);
                showTipDialog(DownloadManagerActivity.this, ResourceUtils.getString(R.string.tips_id_local_clear_txt), new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        CacheFileUtils.deleteCache(book.getCollectId());
                        // Rebuilds the list from disk, so the cleared book disappears and the
                        // empty text can show.
                        loadBooks();
                    }
                });
            }
        });
        loadBooks();
    }

    private void loadBooks() {
        // Cleared first so that a reload does not add the same book twice.
        books.clear();
        List<String> rows = new ArrayList<>();
        for (CollectBook book : new BookDao().findRemoteBooks()) {
            long size = CacheFileUtils.getCacheSize(book.getCollectId());
            // A book with nothing cached (size 0) gets no row, since there would be nothing to
            // delete.
            if (size > 0) {
                books.add(book);
                rows.add(book.getName() + "  (" + FileSizeUtils.formatSize(size) + ")");
            }
        }
        adapter.setNewData(rows);
        // The empty text shows when no online book has anything cached.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
