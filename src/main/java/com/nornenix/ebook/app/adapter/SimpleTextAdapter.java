package com.nornenix.ebook.app.adapter;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;

/**
 * 特点：仅仅显示一个文本框
 */
public class SimpleTextAdapter extends b_2<String, c_2> {
    public SimpleTextAdapter() {
        super(R.layout.item_simple_textview_layout);
    }

    @Override
    protected void convert(c_2 helper, String item) {
        convertItem(helper,item);
    }

    protected void convertItem(c_2 helper,String data) {
        // The string is the row's only content; nothing else is bound.
        helper.a(R.id.item_simple_txt, data);
    }
}
