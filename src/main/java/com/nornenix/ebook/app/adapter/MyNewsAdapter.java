package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.widget.labelview.LabelView;

/**
 * 我的消息适配器
 */
public class MyNewsAdapter extends b_2<News, c_2> {
    public MyNewsAdapter() {
        super(R.layout.item_my_news_layout);
    }

    @Override
    protected void convert(c_2 helper, News item) {
        convertItem(helper, item);
    }

    protected void convertItem(c_2 helper, News data) {
        // 标题
        ((TextView) helper.c(R.id.item_my_news_title_txt)).setText(data.getTitle());
        // 状态
        LabelView newTagView = (LabelView) helper.c(R.id.item_my_news_new_tag_image);
        // The new-tag label shows only for unread messages. It is set both ways because rows are
        // reused for other messages.
        if (data.isRead()) {
            newTagView.setVisibility(View.GONE);
        } else {
            newTagView.setVisibility(View.VISIBLE);
        }
        // 时间与描述
        helper.a(R.id.item_my_news_time_txt, DateUtils2.formatDate(data.getPubtime(),DateUtils2.DATE_PATTERN));
        helper.a(R.id.item_my_news_describe_txt, data.getDescription());

        helper.a(R.id.item_my_news_layout);
        helper.a(R.id.item_my_news_delete_view);
    }
}
