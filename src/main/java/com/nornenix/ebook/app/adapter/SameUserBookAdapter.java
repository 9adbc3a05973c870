/*
 * Shows the other-books list of a Book (its SameUserBooksNameBean entries) in the shared simple
 * book row: cover, name, an author line and a latest-chapter line. All four fields are set in one
 * try block, so an exception on one field leaves the later fields of that row as they were.
 */
package com.nornenix.ebook.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

public class SameUserBookAdapter extends BaseQuickAdapter<Book.SameUserBooksNameBean, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Book.SameUserBooksNameBean item) {
        bindItem(helper,item);
    }

    public SameUserBookAdapter() {
        super(R.layout.item_simple_book_list_view);
    }

    protected void bindItem(BaseViewHolder helper, Book.SameUserBooksNameBean book) {
        try {
            BookImageView imageView = helper.getView(R.id.item_simple_book_image);
            ImageLoaderHelper.displayImage(book.getImg(), imageView);
            helper.setText(R.id.item_simple_book_name_txt,  book.getName());
            // The labels come from AdapterConstants and are joined straight onto the value, so
            // author "Li" shows as the author label followed by "Li".
            helper.setText(R.id.item_simple_book_type_txt,  AdapterConstants.AUTHOR_TXT + book.getAuthor());
            helper.setText(R.id.item_simple_book_simple_info_txt,  AdapterConstants.NEWEST_HINT_TXT + book.getLastChapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
