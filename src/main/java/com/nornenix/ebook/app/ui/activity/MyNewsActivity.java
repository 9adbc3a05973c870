/*
 * Fetches the news index on a TaskExecutor background thread each time the screen resumes, parses
 * its "data" array into News objects with Gson, and hands the list to the adapter on the UI
 * thread. A tap on a row's delete view removes that row from the adapter's list only; no request
 * is sent for it, so the next reload shows whatever the index returns. When the fetched array
 * holds no unread item, the user's new-message flag is cleared and a MAIN_NEWS_TAG event carrying
 * false is posted on EventBus for the main screen.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.MyNewsAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the message list from the news index; a row opens MyNewsDetailActivity, the delete mark
 * hides the row. Reloaded on each resume, so read marks follow the detail pages seen.
 */
public class MyNewsActivity extends BaseActivity {
    private MyNewsAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        initTopBarOnlyTitle(R.id.simple_list_actionbar, R.string.main_my_news_txt);
        emptyText = (TextView) findViewById(R.id.simple_list_empty_txt);
        emptyText.setText(R.string.my_news_empty_txt);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.simple_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyNewsAdapter();
        recyclerView.setAdapter(adapter);
        // One child-click listener serves the whole row: the delete view removes the row, and any
        // other clickable child opens the detail page.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                if (view.getId() == R.id.item_my_news_delete_view) {
                    // Removing changes the data, so the empty text is updated at once rather than
                    // waiting for the next resume.
                    adapter.remove(position);
                    emptyText.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Intent intent = new Intent(MyNewsActivity.this, MyNewsDetailActivity.class);
                    intent.putExtra("news", adapter.getItem(position));
                    AppNavigator.getInstance().startActivity(MyNewsActivity.this, intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not once in onCreate, picks up read marks changed on the detail
        // page just left.
        loadNews();
    }

    private void loadNews() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = DownloadManager.fetchJson(ApiUrls.getNewsIndexUrl(), true);
                // A failed fetch (null json) or a missing "data" leaves array null, so the loop
                // adds nothing and the list shows as empty.
                JSONArray array = json == null ? null : json.optJSONArray("data");
                final List<News> list = new ArrayList<>();
                boolean unread = false;
                // The null check sits in the loop condition, so a null array simply runs zero
                // times.
                for (int i = 0; array != null && i < array.length(); i++) {
                    News news = new Gson().fromJson(array.optJSONObject(i).toString(), News.class);
                    // Once any item is unread, the flag stays true for the rest of the loop.
                    unread |= !news.isRead();
                    list.add(news);
                }
                // The array != null check keeps a failed fetch from clearing the marks. An empty
                // array does count as all read: with length 0, unread stays false and the marks
                // are cleared.
                if (array != null && !unread) {
                    // Everything is read: the main screen drops its news marks.
                    UserManager.getInstance().clearNewMessage();
                    EventMessage<Boolean> message = new EventMessage<>();
                    message.setAction(EventType.MAIN_NEWS_TAG);
                    message.setData(false);
                    EventBus.getDefault().post(message);
                }
                // Adapter and views may only be touched on the UI thread; list is a fresh local
                // built in this task, not shared with other code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewData(list);
                        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
