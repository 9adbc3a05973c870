/*
 * Shows one page of a book: the chapter text, an error panel for chapters that failed to load, and
 * an optional ad strip pinned to the bottom. bindChapter drives it: the content view lays out the
 * text and reports the height left for the ad, then either the error panel or the ad strip is
 * shown. The child views come from a layout inflated in every constructor before any binding.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.BookChapter;

public class ReadContentLayout extends FrameLayout {
    private LinearLayout errorLayout;
    private BookContentTextView contentView;
    private RelativeLayout adLayout;
    private ReadContentAdView adView;
    private ImageView closeButton;
    private RelativeLayout.LayoutParams adLayoutParams;
    public ReadContentLayout(Context context) {
        super(context);
        initViews();
    }

    public ReadContentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflating with this as root attaches the layout directly under the FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_bookread_content_layout,this);

        contentView = (BookContentTextView) view.findViewById(R.id.item_read_content_view);
        adLayout = (RelativeLayout) view.findViewById(R.id.item_read_ad_layout);
        adView = (ReadContentAdView) view.findViewById(R.id.item_read_ad_view);
        closeButton = (ImageView) view.findViewById(R.id.adview_close_bt);
        errorLayout = (LinearLayout) view.findViewById(R.id.item_read_error_layout);
    }

    public void bindChapter(BookChapter chapter,String content, boolean isShowAD, boolean isShowClose){
        // 关闭广告按钮统一隐藏
        if (closeButton.getVisibility() != View.GONE) {
            closeButton.setVisibility(GONE);
        }
        // 1.绑定章节名称、内容
        int adHeight = contentView.setChapter(chapter,content,isShowAD);

        try {
            // A chapter whose first value reads "LOAD_FAILED" shows only the error panel and skips
            // the ad; any exception here, such as from a null chapter, is printed and the chapter
            // is treated as loaded.
            if (null != chapter.getValues() && chapter.getValues().size() > 0
                    && "LOAD_FAILED".equals(chapter.getValues().get(0).toString())) {
                // Each visibility change is guarded so setVisibility runs only when the state
                // actually differs.
                if (errorLayout.getVisibility() != View.VISIBLE) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                if (adLayout.getVisibility() != View.GONE) {
                    adLayout.setVisibility(View.GONE);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (errorLayout.getVisibility() != View.GONE) {
            errorLayout.setVisibility(View.GONE);
        }
        // 2.绑定广告
        if (isShowAD) {
            // New params on every bind give the strip exactly adHeight pixels, anchored to the
            // parent's bottom.
            adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adLayout.setLayoutParams(adLayoutParams);
            if (adLayout.getVisibility() != View.VISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
            }
            if (adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
            }
            adView.showAd(closeButton,chapter,adHeight);
        } else {
            if (adLayout.getVisibility() != View.GONE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }
}
