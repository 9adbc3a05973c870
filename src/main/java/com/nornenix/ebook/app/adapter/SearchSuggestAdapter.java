package com.nornenix.ebook.app.adapter;

import android.widget.ImageView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;

/**
 * 搜索建议适配器
 */
public class SearchSuggestAdapter extends b_2<String, c_2> {
    public SearchSuggestAdapter() {
        super(R.layout.item_textview_layout);
    }

    @Override
    protected void convert(c_2 helper, String item) {
        convertItem(helper,item);
    }

    protected void convertItem(c_2 helper,String data) {
        ImageView imageView = (ImageView)helper.c(R.id.item_simple_image);
        // Every suggestion row gets the search icon next to the suggestion text.
        imageView.setImageResource(R.drawable.search_icon);
        helper.a(R.id.item_simple_txt, data);
    }
}
