/*
 * Shows comments from the Cyan SDK entity: avatar, nickname, time, content and praise count. A
 * non-zero maxLines clips every comment to that many lines with an ellipsis. With zero, which the
 * no-argument constructor leaves, text collapses to six lines and a "more" view appears when it is
 * longer, unless markExpanded has recorded the comment's id. Content starting with "[reply]"
 * carries JSON that is rendered as HTML with a coloured @name.
 */
package com.nornenix.ebook.app.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseQuickAdapter<CommentItem, BaseViewHolder> {
    /**
     * Zero selects the collapsible mode; any other value is a fixed line cap.
     */
    private int maxLines;
    /**
     * Used as a set of comment ids, with each id mapped to itself.
     */
    private Map<String, String> expandedCommentIds = new HashMap<>();

    public CommentAdapter() {
        super(R.layout.item_comment_layout);
    }

    public CommentAdapter(int maxLines) {
        super(R.layout.item_comment_layout);
        this.maxLines = maxLines;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentItem item) {
        convertItem(helper, item);
    }

    protected void convertItem(final BaseViewHolder helper, CommentItem data) {
        try {
            final Comment comment = data.getComment();
            //显示头像
            final ImageView userHead = (ImageView) helper.getView(R.id.item_comment_image);
            ImageLoaderHelper.displayImageWithPlaceholder(comment.passport.img_url, userHead, R.drawable.person_headimg);
            //显示用户名
            helper.setText(R.id.item_comment_username_txt, comment.passport.nickname);
            //显示时间
            helper.setText(R.id.item_comment_time_txt, data.getCreateTime());

            final TextView visibleMoreView = (TextView)helper.getView(R.id.visible_more_view);
            final TextView contentView     = (TextView) helper.getView(R.id.item_comment_content_txt);
            if(maxLines!=0){
                contentView.setMaxLines(maxLines);
                contentView.setEllipsize(TextUtils.TruncateAt.END);
            }else{
                if(expandedCommentIds.containsKey(String.valueOf(comment.comment_id))){
                    visibleMoreView.setVisibility(View.GONE);
                    // An expanded comment is allowed up to 100 lines, and its "more" view is
                    // hidden.
                    contentView.setMaxLines(100);
                }else{
                    contentView.setMaxLines(6);
                    // Posting waits until the TextView has been laid out, because getLineCount
                    // reports 0 before a layout exists.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(contentView.getLineCount()>6){
                                visibleMoreView.setVisibility(View.VISIBLE);
                            }else{
                                visibleMoreView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            String content = comment.content;
            // Example:
            // "[reply]{\"comment\":\"ok\",\"by_reply_name\":\"A\",\"by_reply_content\":\"hi\"}"
            // becomes "ok//  <font color='…'>@A</font>：hi". optString gives "" for a missing key.
            if(content.startsWith("[reply]")){
                //是回复的评论
                try {
                    content = content.substring("[reply]".length(),content.length());
                    //将content转成json
                    JSONObject jObj = new JSONObject(content);
                    String replyName = jObj.optString("by_reply_name");//被回复人的nickname
                    String reply = jObj.optString("by_reply_content");//被回复的内容
                    String mCont = jObj.optString("comment");//我的评论内容
                    //拼接数据
                    content = mCont+"//  "+"<font color='"+AppUtils2.getColor(R.color.app_normal_color)+"'>@"+replyName+"</font>："+reply;
                    contentView.setText(Html.fromHtml(content));
                } catch (Exception e) {
                    e.printStackTrace();
                    // content was already stripped of "[reply]" before parsing, so invalid JSON is
                    // shown as the raw remainder without the prefix.
                    contentView.setText(content);
                }
            }else{
                //非回复直接显示
                contentView.setText(content);
            }

            final TextView praiseCount = (TextView) helper.getView(R.id.item_comment_praise_count_txt);
            // A count of zero shows the placeholder text in grey; any other count shows the number
            // in blue.
            praiseCount.setText(comment.support_count==0?AdapterConstants.COMMENT_STAR_TXT:String.valueOf(comment.support_count));

            if(comment.support_count==0){
                praiseCount.setTextColor(ResourceUtils.getColor(R.color.color_949494));
            }else{
                praiseCount.setTextColor(ResourceUtils.getColor(R.color.color_3498DB));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The click listeners sit outside the try, so they are added even when binding fails
        // partway.
        helper.addOnClickListener(R.id.item_comment_praise_layout);
        helper.addOnClickListener(R.id.item_comment_time_txt);
    }

    /**
     * Only records the id; the row must be rebound before it shows expanded.
     */
    public void markExpanded(String commentId){
        expandedCommentIds.put(commentId, commentId);
    }
}
