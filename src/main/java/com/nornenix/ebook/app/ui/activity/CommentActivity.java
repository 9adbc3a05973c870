/*
 * Shows a paged comment list for one target id and lets the user post comments or replies through
 * a CommentManager presenter, which calls back through the CommentPanel methods. A pull-to-refresh
 * resets the page counter to 1 and the load-more footer requests the next page. Each delivered
 * page advances the counter, and a page of fewer than six items ends paging. Tapping a comment
 * switches the input into reply mode by changing its hint. On submit, that hint decides whether
 * the text is sent as-is or wrapped in a "[reply]"-prefixed JSON object naming the quoted comment.
 * Touching the list, pressing back in the input, or posting a comment leaves reply mode and hides
 * the keyboard.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CommentAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.presenter.CommentManager;
import com.nornenix.ebook.app.mvp.view.CommentPanel;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DownloadNavigator;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.BackEditText;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论页面
 */

public class CommentActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, CommentPanel {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private CommentManager presenter;

    private BackEditText searchInput;
    private String title;
    private String targetId;
    /**
     * Mirrors the input's focus through its focus listener; onReplyClicked reads it to tell
     * whether a tap should only dismiss the input.
     */
    private boolean inputFocused;
    /**
     * Name and text of the comment being replied to, set by onReplyClicked and read when a reply
     * is submitted.
     */
    private String replyName;
    private String replyContent;
    /**
     * Next page to request. refreshComments resets it to 1 and applyComments advances it after
     * each page arrives.
     */
    protected int page = 1;

    /**
     * Launches the screen with the target id under "id" and the title under "title", the keys
     * onCreate reads back.
     */
    public static void start(Context context, String targetId, String title) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("id", targetId);
        intent.putExtra("title", title);
        AppNavigator.getInstance().startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        targetId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");

        initViews();
        initAdapter();
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.comment_actionbar, title);
        this.refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshComments();
            }
        });

        this.initSearchInput();
        findViewById(R.id.submit_comment).setOnClickListener(this.clickListener);
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list leaves reply mode and hides the keyboard; returning false
                // lets the list still scroll.
                setInputFocus(true);
                return false;
            }
        });
    }

    private void initSearchInput() {
        this.searchInput = (BackEditText) findViewById(R.id.search_input_et);
        this.searchInput.setBackListener(new BackEditText.OnBackListener() {
            @Override
            public void onBack(TextView view) {
                // Back in the input leaves reply mode the same way a touch on the list does.
                CommentActivity.this.setInputFocus(true);
            }
        });
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputFocused = hasFocus;
            }
        });
    }

    private void initAdapter(){
        this.presenter = new CommentManager(this);
        this.adapter = new CommentAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreComments();
            }
        }, this.recyclerView);
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.item_comment_praise_layout:
                        try {
                            Comment comment = CommentActivity.this.adapter.getItem(position).getComment();
                            // Sends the comment id with its current support count. The callback
                            // updates the first item with a matching id and redraws, so the count
                            // shown follows the presenter's result.
                            CommentActivity.this.presenter.dingComment(comment.comment_id, comment.support_count, new CommentManager.DingCallback() {
                                @Override
                                public void onResult(long commentId, int supportCount) {
                                    try {
                                        Iterator<CommentItem> comments = CommentActivity.this.adapter.getData().iterator();
                                        while(comments.hasNext()) {
                                            CommentItem next = comments.next();
                                            if(commentId == next.getComment().comment_id) {
                                                next.getComment().support_count = supportCount;
                                                CommentActivity.this.adapter.notifyDataSetChanged();
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.visible_more_view:
                        try {
                            // Marks the comment, keyed by its id as a string, as expanded; the
                            // redraw that follows shows the full text.
                            CommentActivity.this.adapter.markExpanded(String.valueOf(CommentActivity.this.adapter.getItem(position).getComment().comment_id));
                            CommentActivity.this.adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });

        this.adapter.setOnItemClickListener(this);
        // Triggers the pull-to-refresh handler, which makes the first refreshComments call.
        setRefreshing(true);
    }

    private void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            if (refreshLayout != null) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                });
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
        }
    }

    private void onReplyClicked(int position){
        try {
            // If the input is focused, the tap only clears focus and the reply hint and returns.
            // Otherwise setInputFocus requests focus and the reply setup continues.
            if(this.setInputFocus(this.inputFocused) || position > this.adapter.getItemCount()) {
                return;
            }

            Comment comment = this.adapter.getItem(position).getComment();
            this.replyName = comment.passport.nickname;
            this.replyContent = comment.content;
            // A comment that is itself a reply holds "[reply]" plus JSON. Only its "comment" field
            // is quoted, so "[reply]{\"comment\":\"hi\"}" becomes "hi". If parsing fails, the text
            // without the prefix is kept.
            if(this.replyContent.startsWith("[reply]")) {
                try {
                    this.replyContent = this.replyContent.substring("[reply]".length(), this.replyContent.length());
                    JSONObject replyJson = new JSONObject(this.replyContent);
                    this.replyContent = replyJson.optString("comment");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            this.setReplyHint(this.replyName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns its argument. True clears focus and resets the hint to default, which also hides the
     * keyboard; false requests focus and leaves the hint alone.
     */
    private boolean setInputFocus(boolean focus){
        boolean ret;
        if(focus) {
            this.searchInput.clearFocus();
            this.setReplyHint("");
            ret = true;
        } else {
            this.searchInput.requestFocus();
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void refreshComments(){
        try {
            this.page = 1;
            this.presenter.loadPage(this.targetId, this.title, this.page);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the page already advanced by the previous applyComments, so no increment happens here.
     */
    private void loadMoreComments(){
        try {
            this.presenter.loadPage(this.targetId, this.title, this.page);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showComments(List<CommentItem> list, int count) {
        setRefreshing(false);
        // A page value of 1 means this result answers a refresh, so the list is replaced and
        // load-more is turned back on.
        if(this.page == 1) {
            this.applyComments(true, list);
            this.adapter.setEnableLoadMore(true);
        } else {
            this.applyComments(false, list);
        }

    }

    @Override
    public void showLoadError() {
        setRefreshing(false);
        if(this.adapter != null) {
            // Puts the load-more footer into its failed state; the page counter is not advanced,
            // so the next request asks for the same page.
            this.adapter.loadMoreFail();
        }

    }

    private void applyComments(boolean refresh, List list) {
        // The counter advances even for an empty page. For example, a refresh returning 4 items
        // replaces the list, sets page to 2 and ends paging with loadMoreEnd(true). A later page
        // of 10 items is appended, sets page to 3 and keeps paging open.
        ++this.page;
        int count = list == null?0:list.size();
        if(refresh) {
            this.adapter.setNewData(list);
        } else if(count > 0) {
            this.adapter.addData(list);
        }

        if(count < 6) {
            this.adapter.loadMoreEnd(refresh);
        } else {
            this.adapter.loadMoreComplete();
        }

    }

    @Override
    public void addComment(CommentItem item) {
        try {
            if(item != null) {
                // A newly posted comment goes to the top of the list, and the input leaves reply
                // mode.
                this.adapter.addData(0, item);
                this.setInputFocus(true);
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.comment_failure_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setReplyHint(String replyTo) {
        try {
            // An empty name restores the default hint and hides the keyboard. A name sets the
            // reply hint and shows the keyboard. Submit compares the hint with the default string
            // to pick reply mode, so the two must stay in step.
            if(TextUtils.isEmpty(replyTo)) {
                this.searchInput.setText("");
                this.searchInput.setHint(ResourceUtils.getString(R.string.book_comment_me_say_txt));
                DownloadNavigator.hideSoftInput(this);
            } else {
                this.searchInput.setText("");
                this.searchInput.setHint(ResourceUtils.getString(R.string.book_comment_reply_txt, new Object[]{replyTo}));
                DownloadNavigator.showSoftInput(this.searchInput, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.onReplyClicked(position);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.submit_comment:
                    try {
                        String content = CommentActivity.this.searchInput.getText().toString().trim();
                        if(TextUtils.isEmpty(content)) {
                            ToastUtils.show(ResourceUtils.getString(R.string.comment_please_input_content_txt));
                            break;
                        }
                        // The comment text is cut to 400 characters, and the quoted reply text is
                        // cut the same way.
                        if(content.length() > 400) {
                            content = content.substring(0, 400);
                        }
                        // Reply mode is read from the hint text: any hint other than the default
                        // one means the user is replying.
                        boolean replyTo = !CommentActivity.this.searchInput.getHint().equals(ResourceUtils.getString(R.string.book_comment_me_say_txt));
                        if(replyTo) {
                            if(!TextUtils.isEmpty(CommentActivity.this.replyContent) && CommentActivity.this.replyContent.length() > 400) {
                                CommentActivity.this.replyContent = CommentActivity.this.replyContent.substring(0, 400);
                            }

                            JSONObject paramsJson = new JSONObject();
                            try {
                                paramsJson.put("by_reply_name", CommentActivity.this.replyName);
                                paramsJson.put("by_reply_content", CommentActivity.this.replyContent);
                                paramsJson.put("comment", content);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Builds the same "[reply]" plus JSON format that onReplyClicked
                            // parses, with the reply target's name and text alongside the new
                            // comment under "comment".
                            content = "[reply]" + paramsJson.toString();
                        }
                        CommentActivity.this.presenter.submitComment(CommentActivity.this.targetId, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
}
