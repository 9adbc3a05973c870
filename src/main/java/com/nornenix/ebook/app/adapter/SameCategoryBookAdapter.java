/*
 * Shows same-category books as cover and name cells.
 */
package com.nornenix.ebook.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * 同类书籍适配器
 */
public class SameCategoryBookAdapter extends BaseQuickAdapter<Book.SameCategoryBooksNameBean, BaseViewHolder> {
    public SameCategoryBookAdapter() {
        super(R.layout.item_book_detail_grid_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Book.SameCategoryBooksNameBean item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper,Book.SameCategoryBooksNameBean data) {
        //显示图片
        BookImageView imgView = (BookImageView) helper.getView(R.id.item_simple_book_image);
        // A failed cover load is printed, and the name is still set.
        try {
            ImageLoaderHelper.displayImage(data.getImg(), imgView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.item_simple_book_name_txt, data.getName());

    }
}
