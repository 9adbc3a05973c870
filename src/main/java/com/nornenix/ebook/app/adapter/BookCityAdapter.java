/*
 * Feeds a mixed list of Book items to three row layouts, each picked by the type number the item
 * reports: 1 for a plain title row, 2 for a ranked book card and 3 for a "more" button row.
 * convert passes every row to bindItem, which switches on the view type of the holder. Each field
 * of the ranked card is set in its own try block, so one failing field leaves the others filled. A
 * type with no case here is inflated but gets no data.
 */
package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * Describe: 内容type 分类
 */
public class BookCityAdapter extends BaseMultiItemQuickAdapter<Book, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        bindItem(helper,item);
    }

    public BookCityAdapter( ) {
        // No initial list is passed; the rows come from the data set on the adapter later through
        // the base class.
        super(null);
        // The type number each Book reports must be 1, 2 or 3 to match one of these layouts.
        addItemType(1, R.layout.item_simple_book_title_view);
        addItemType(2, R.layout.item_book_city_rank_view);
        addItemType(3, R.layout.item_more_view);
    }

    protected void bindItem(BaseViewHolder helper, Book book) {
        switch (helper.getItemViewType()) {
            case 1:
                try {
                    helper.setText(R.id.item_simple_book_title_title_txt,  book.getName());
                    // Title rows reuse the simple title layout but hide its top spacer and its
                    // "view more" part, so only the text shows.
                    helper.getView(R.id.item_simple_book_top_view).setVisibility(View.GONE);
                    helper.getView(R.id.item_simple_book_view_more).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    BookImageView imageView = helper.getView(R.id.item_simple_book_image);
                    ImageLoaderHelper.displayImage(book.getImg(), imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    helper.setText(R.id.item_simple_book_name_txt,  book.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Category name and author are joined by two spaces, a bar and two spaces, for
                    // example "Wuxia  |  Li".
                    helper.setText(R.id.item_simple_book_type_txt,  book.getCName() + "  |  " + book.getAuthor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    helper.setText(R.id.item_simple_book_simple_info_txt, book.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The score doubles as a rank and is truncated to an int. 1.7 becomes 1 and
                    // shows the first-place badge, 2.0 shows the second-place badge, and every
                    // other value, including 0 and 5, shows the third-place badge.
                    int score = (int) book.getScore();
                    ImageView rankView = helper.getView(R.id.item_book_rank_view);
                    if(score == 1){
                        rankView.setImageResource(R.drawable.sc_top_one);
                    }else if(score == 2){
                        rankView.setImageResource(R.drawable.sc_top_two);
                    }else{
                        rankView.setImageResource(R.drawable.sc_top_three);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // This registers the more button as a child view, so a tap goes to the adapter's
                // child-click listener instead of the row-click listener.
                helper.addOnClickListener(R.id.item_more_bt);
                break;

        }
    }
}
