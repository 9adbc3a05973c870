/*
 * Lists messages: the title, an unread label, the publication time formatted with
 * DateUtils2.DATE_PATTERN, and a description. Clicks on the row and on its delete view are
 * reported through the base adapter's child click listener.
 */
package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.widget.labelview.LabelView;

/**
 * 我的消息适配器
 */
public class MyNewsAdapter extends BaseQuickAdapter<News, BaseViewHolder> {
    public MyNewsAdapter() {
        super(R.layout.item_my_news_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, News item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, News data) {
        // 标题
        ((TextView) helper.getView(R.id.item_my_news_title_txt)).setText(data.getTitle());
        // 状态
        LabelView newTagView = (LabelView) helper.getView(R.id.item_my_news_new_tag_image);
        // The label is hidden once a message is read and shown while it is unread.
        if (data.isRead()) {
            newTagView.setVisibility(View.GONE);
        } else {
            newTagView.setVisibility(View.VISIBLE);
        }
        // 时间与描述
        helper.setText(R.id.item_my_news_time_txt, DateUtils2.formatDate(data.getPubtime(),DateUtils2.DATE_PATTERN));
        helper.setText(R.id.item_my_news_describe_txt, data.getDescription());

        helper.addOnClickListener(R.id.item_my_news_layout);
        helper.addOnClickListener(R.id.item_my_news_delete_view);
    }
}
