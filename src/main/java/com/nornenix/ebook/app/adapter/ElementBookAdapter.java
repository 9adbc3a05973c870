/*
 * Shows book-list elements in two row styles chosen by the type each element reports: type 1 is a
 * list row with a cover, title, description and book count, and type 2 is a recommendation row
 * with a wide image, title and description. convert passes every row to bindItem. An empty title
 * falls back to the shared default title text in both styles.
 */
package com.nornenix.ebook.app.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * Describe: 内容type 分类
 */
public class ElementBookAdapter extends BaseMultiItemQuickAdapter<BookElement, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, BookElement item) {
        bindItem(helper,item);
    }

    public ElementBookAdapter() {
        // No initial list is passed; the two types below cover every row this adapter fills.
        super(null);
        addItemType(1, R.layout.item_element_book_list_view);
        addItemType(2, R.layout.item_recomment_book_list_view);
    }

    protected void bindItem(BaseViewHolder helper, BookElement book) {
        switch (helper.getItemViewType()) {
            case 1:
                try {
                    BookImageView imageView = helper.getView(R.id.item_simple_book_image);
                    // The cover is loaded in its own try block, so a failing image load still lets
                    // the text fields be set.
                    ImageLoaderHelper.displayImage(book.getCover(), imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The count line fills the book_count format string with the count as text; a
                    // count of 12 passes "12".
                    helper.setText(R.id.item_simple_book_name_txt, !TextUtils.isEmpty(book.getTitle()) ? book.getTitle() : AdapterConstants.DEFAULT_TITLE_TXT)
                          .setText(R.id.item_simple_book_simple_info_txt, book.getDescription())
                          .setText(R.id.item_simple_book_type_txt, ResourceUtils.getString(R.string.element_book_count_txt, new Object[]{String.valueOf(book.getBookCount())}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    ImageView imageView = helper.getView(R.id.item_simple_book_image);
                    // Recommendation rows load the commend image with a landscape placeholder and
                    // show no book count.
                    ImageLoaderHelper.displayImageWithPlaceholder(book.getCommendImage(), imageView, R.drawable.land_default_cover);
                    helper.setText(R.id.item_simple_book_name_txt, !TextUtils.isEmpty(book.getTitle()) ? book.getTitle() : AdapterConstants.DEFAULT_TITLE_TXT)
                            .setText(R.id.item_simple_book_simple_info_txt, book.getDescription());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
