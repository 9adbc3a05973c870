/*
 * Lists search suggestions, each row showing the search icon and the suggestion text.
 */
package com.nornenix.ebook.app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;

/**
 * 搜索建议适配器
 */
public class SearchSuggestAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SearchSuggestAdapter() {
        super(R.layout.item_textview_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper,String data) {
        ImageView imageView = (ImageView)helper.getView(R.id.item_simple_image);
        // The icon is set on every bind, so all rows share the same image.
        imageView.setImageResource(R.drawable.search_icon);
        helper.setText(R.id.item_simple_txt, data);
    }
}
