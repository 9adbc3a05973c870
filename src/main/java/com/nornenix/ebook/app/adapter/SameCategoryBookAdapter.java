package com.nornenix.ebook.app.adapter;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * 同类书籍适配器
 */
public class SameCategoryBookAdapter extends b_2<Book.SameCategoryBooksNameBean, c_2> {
    public SameCategoryBookAdapter() {
        super(R.layout.item_book_detail_grid_view);
    }

    @Override
    protected void convert(c_2 helper, Book.SameCategoryBooksNameBean item) {
        convertItem(helper,item);
    }

    protected void convertItem(c_2 helper,Book.SameCategoryBooksNameBean data) {
        //显示图片
        BookImageView imgView = (BookImageView) helper.c(R.id.item_simple_book_image);
        // A cover load failure is only printed; the name below is still bound.
        try {
            ImageLoaderHelper.displayImage(data.getImg(), imgView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.a(R.id.item_simple_book_name_txt, data.getName());

    }
}
