/*
 * Binds each Book to one grid cell layout, setting its name and loading its cover into a
 * BookImageView through ImageLoaderHelper; convert hands every row to bindItem.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BookGridSimpleAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        bindItem(helper, item);
    }

    public BookGridSimpleAdapter(Context context) {
        super(R.layout.include_book_shelf_grid);
    }

    /**
     * Any exception from a missing view or a failed image call is printed and swallowed, so one
     * bad item leaves its cell partly filled without stopping the list.
     */
    protected void bindItem(BaseViewHolder helper, Book data) {
        try {
            helper.setText(R.id.item_book_shlef_grid_name,data.getName());
            BookImageView bookImageView = helper.getView(R.id.item_book_shlef_grid_head);
            ImageLoaderHelper.displayImage(data.getImg(),bookImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
