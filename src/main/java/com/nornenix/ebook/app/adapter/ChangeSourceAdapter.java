/*
 * Lists chapter sources, titling each row from a string resource with its one-based position plus
 * a dot and the site name.
 */
package com.nornenix.ebook.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.ChapterSource;
import com.nornenix.ebook.app.utils.ResourceUtils;

/**
 * 换源适配器
 */
public class ChangeSourceAdapter extends BaseQuickAdapter<ChapterSource, BaseViewHolder> {
    public ChangeSourceAdapter() {
        super(R.layout.item_change_source_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterSource item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, ChapterSource data) {
        // Layout position 0 gives "1.", position 1 gives "2.", and so on.
        helper.setText(R.id.item_source_title_txt, ResourceUtils.getString(R.string.book_change_source_title_txt,String.valueOf(helper.getLayoutPosition()+1)+".",data.getWebName()));
    }
}
