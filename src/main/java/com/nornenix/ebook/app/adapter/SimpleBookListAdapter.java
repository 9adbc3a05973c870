/*
 * Fills the shared simple book row with a Book's cover, name, category with author, description
 * and score. The image, the text fields and the score are handled in three separate try blocks, so
 * a failure in one part still lets the others bind.
 */
package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

public class SimpleBookListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        bindItem(helper,item);
    }

    public SimpleBookListAdapter() {
        super(R.layout.item_simple_book_list_view);
    }

    protected void bindItem(BaseViewHolder helper, Book book) {
        try {
            BookImageView imageView = helper.getView(R.id.item_simple_book_image);
            ImageLoaderHelper.displayImage(book.getImg(), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helper.setText(R.id.item_simple_book_name_txt,  book.getName());
            // Category and author are joined by "  |  ", for example "Wuxia  |  Li".
            helper.setText(R.id.item_simple_book_type_txt, book.getCName() + "  |  " + book.getAuthor());
            helper.setText(R.id.item_simple_book_simple_info_txt,  book.getDesc());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TextView scoreText = helper.getView(R.id.item_simple_book_score_txt);
            // A zero score hides the label and any other value shows it, so 7.5 becomes "7.5" plus
            // the score suffix. The label's visibility is set both ways because rows are recycled.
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
