/*
 * Shows each string in a single text view.
 */
package com.nornenix.ebook.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;

/**
 * 特点：仅仅显示一个文本框
 */
public class SimpleTextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SimpleTextAdapter() {
        super(R.layout.item_simple_textview_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper,String data) {
        helper.setText(R.id.item_simple_txt, data);
    }
}
