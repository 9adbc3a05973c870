package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * Single-type book list. Image, text fields and score are bound in separate try blocks, so a
 * failure in one leaves the others shown.
 */
public class SimpleBookListAdapter extends b_2<Book, c_2> {
    @Override
    protected void convert(c_2 helper, Book item) {
        bindItem(helper,item);
    }

    public SimpleBookListAdapter() {
        super(R.layout.item_simple_book_list_view);
    }

    protected void bindItem(c_2 helper, Book book) {
        try {
            BookImageView imageView = helper.c(R.id.item_simple_book_image);
            ImageLoaderHelper.displayImage(book.getImg(), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helper.a(R.id.item_simple_book_name_txt,  book.getName());
            helper.a(R.id.item_simple_book_type_txt, book.getCName() + "  |  " + book.getAuthor());
            helper.a(R.id.item_simple_book_simple_info_txt,  book.getDesc());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TextView scoreText = helper.c(R.id.item_simple_book_score_txt);
            // A score of 0 hides the label. Otherwise SCORE_TXT is appended, so 9.0 shows "9.0"
            // followed by the label.
            if(book.getScore() != 0){
                scoreText.setText(book.getScore() + AdapterConstants.SCORE_TXT);
                scoreText.setVisibility(View.VISIBLE);
            }else{
                scoreText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
