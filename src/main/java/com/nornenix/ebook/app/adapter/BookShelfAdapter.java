/*
 * Binds collected books to the bookshelf rows: cover, name, newest chapter and its time, a "new"
 * flag and a pin marker, plus a per-row choice control. Selection is kept in an insertion-ordered
 * map keyed by collect id. A separate map set through setBookMap marks books that show a text
 * label instead of the checkbox. toggleSelection and clearSelection change the selection, and
 * getSelectedBooks exposes the map for a caller to act on.
 */
package com.nornenix.ebook.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BookShelfAdapter extends BaseQuickAdapter<CollectBook, BaseViewHolder> {

    /**
     * Insertion order is kept, so getSelectedBooks gives books in the order they were ticked.
     */
    private LinkedHashMap<String, CollectBook> selectedBooks = new LinkedHashMap<>();
    private String newestHint = ResourceUtils.getString(R.string.newest_hint_txt);
    /**
     * Starts empty, so every row shows the checkbox until setBookMap supplies entries.
     */
    private Map<String, Book> bookMap = new HashMap<>();

    @Override
    protected void convert(BaseViewHolder helper, CollectBook item) {
        bindItem(helper, item);
    }

    public BookShelfAdapter() {
        super(R.layout.include_book_shelf_list);
    }

    protected void bindItem(BaseViewHolder helper, CollectBook book) {
        try {
            helper.setText(R.id.item_book_shlef_grid_name, book.getName());
            // The edit image is always hidden here, and the separate name text is hidden below as
            // well. The grid name above is the one that shows.
            helper.setVisible(R.id.item_book_shelf_edit_image, false);
            TextView bookNameText = helper.getView(R.id.item_book_name_txt);
            ImageView bookImg = helper.getView(R.id.item_book_shlef_grid_head);
            ImageLoaderHelper.displayImage(book.getIcon(), bookImg);
            bookNameText.setVisibility(View.GONE);
            // The newest-chapter text is prefixed with the localized hint, for example hint plus
            // "Chapter 88".
            helper.setText(R.id.item_book_shelf_new_capter_txt,  newestHint + book.getLastCapterName());
            helper.setText(R.id.item_book_shelf_new_capter_time_txt, book.getLastUpdateTime());
            ImageView newFlagView = helper.getView(R.id.item_book_shelf_new_flag_view);
            // The flag shows for books marked new and for the two collect ids named in EventType,
            // whatever their new state. A null collect id throws here, the outer catch takes it,
            // and the rest of the row stays as it was.
            if (book.isNew() || book.getCollectId().equals(EventType.DEFAULT_COLLECT_ID) || book.getCollectId().equals(EventType.READING_COLLECT_ID)) {
                newFlagView.setVisibility(View.VISIBLE);
            } else {
                newFlagView.setVisibility(View.GONE);
            }
            TextView stickView = helper.getView(R.id.item_book_shelf_stick_view);
            // The pin marker shows only when a stick time is set; null or empty hides it.
            stickView.setVisibility(TextUtils.isEmpty(book.getStickTime()) ? View.GONE : View.VISIBLE);
            try {
                ImageView cb_choose = helper.getView(R.id.cb_choose);
                TextView tv_choose = helper.getView(R.id.tv_choose);
                String collectId = String.valueOf(book.getCollectId());
                // Books found in bookMap show the text label instead of the checkbox and return
                // early, so their selection state is never drawn.
                if (bookMap.containsKey(collectId)) {
                    tv_choose.setVisibility(View.VISIBLE);
                    cb_choose.setVisibility(View.GONE);
                    return;
                }
                tv_choose.setVisibility(View.GONE);
                cb_choose.setVisibility(View.VISIBLE);
                if (selectedBooks.containsKey(collectId)) {
                    cb_choose.setSelected(true);
                } else {
                    cb_choose.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This replaces the map reference without refreshing rows, so the change shows only as rows
     * are rebound.
     */
    public void setBookMap(Map<String, Book> bookMap) {
        this.bookMap = bookMap;
    }

    /**
     * pos is an adapter position. Ticking a book that is already selected removes it, and the
     * method returns the selection size after the change.
     */
    public int toggleSelection(int pos) {
        try {
            CollectBook bookMark = getItem(pos);
            if (selectedBooks.containsKey(bookMark.getCollectId())) {
                selectedBooks.remove(bookMark.getCollectId());
            } else {
                selectedBooks.put(bookMark.getCollectId(), bookMark);
            }
            notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedBooks.size();
    }

    /**
     * No rows are refreshed here, so checkboxes keep their ticked look until the rows are rebound.
     */
    public void clearSelection() {
        selectedBooks.clear();
    }

    /**
     * This returns the adapter's own map, so changes made by the caller change the selection
     * directly.
     */
    public Map<String, CollectBook> getSelectedBooks() {
        return selectedBooks;
    }

}
