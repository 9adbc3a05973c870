package com.nornenix.ebook.app.adapter;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * Lists other books by the same author, using the simple book row layout.
 */
public class SameUserBookAdapter extends b_2<Book.SameUserBooksNameBean, c_2> {

    @Override
    protected void convert(c_2 helper, Book.SameUserBooksNameBean item) {
        bindItem(helper,item);
    }

    public SameUserBookAdapter() {
        super(R.layout.item_simple_book_list_view);
    }

    protected void bindItem(c_2 helper, Book.SameUserBooksNameBean book) {
        try {
            BookImageView imageView = helper.c(R.id.item_simple_book_image);
            ImageLoaderHelper.displayImage(book.getImg(), imageView);
            helper.a(R.id.item_simple_book_name_txt,  book.getName());
            // The label constants are static and read once when AdapterConstants loads, so their
            // text stays fixed for the life of the process.
            helper.a(R.id.item_simple_book_type_txt,  AdapterConstants.AUTHOR_TXT + book.getAuthor());
            helper.a(R.id.item_simple_book_simple_info_txt,  AdapterConstants.NEWEST_HINT_TXT + book.getLastChapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
