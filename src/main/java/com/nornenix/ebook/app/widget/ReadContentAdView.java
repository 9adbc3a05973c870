/*
 * Fills a LinearLayout with one donation prompt, either an image or a line of text, chosen by the
 * height available; tapping either one opens PayActivity. showAd is the entry point and clears any
 * earlier prompt before building a new one, so repeated binds never stack children.
 */
package com.nornenix.ebook.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.AdapterConstants;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.activity.PayActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;

public class ReadContentAdView extends LinearLayout {
    /**
     * Holds the constructing context cast to Activity; a context that is not an Activity makes
     * every constructor throw ClassCastException.
     */
    private Activity activity;
    private ImageView imageView;
    /**
     * The same listener instance is attached to whichever prompt gets built.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            getContext().startActivity(new Intent(getContext(), PayActivity.class));
        }
    };

    public ReadContentAdView(@NonNull Context context) {
        super(context);
        initActivity(context);
    }

    public ReadContentAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initActivity(context);

    }

    public ReadContentAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initActivity(context);

    }

    private void initActivity(Context context) {
        activity = (Activity) context;
    }

    /**
     * Passes the view's current width, which is 0 before the first layout.
     */
    public void showAd(ImageView imageView, BookChapter chapter, int height){
        this.imageView = imageView;
        chooseAdStyle(chapter,getWidth(),height);
    }

    private void chooseAdStyle(BookChapter chapter, int width, int height) {

        if (getChildCount() > 0) {
            this.removeAllViews();
        }

        // A height at or above AdapterConstants.ITEM_WIDTH gets the image prompt; anything
        // smaller, including 0, falls back to the text prompt.
        if (height >= AdapterConstants.ITEM_WIDTH) {
            showDonateImage(chapter, width, height);
        } else {
            showDonateText(chapter);
        }
    }

    private void showDonateText(BookChapter chapter) {
        if (getChildCount() > 0){
            removeAllViews();
        }

        TextView simpleAdView = new TextView(getContext());
        simpleAdView.setTextColor(Color.parseColor("#12B7F5"));
        simpleAdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        simpleAdView.setGravity(Gravity.CENTER);
        simpleAdView.setText(ResourceUtils.getString(R.string.app_vip_donate_developer_confirm));
        // The text spans the full width and wraps its height, with its 16sp line centred.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleAdView.setOnClickListener(clickListener);
        addView(simpleAdView, layoutParams);
    }

    private void showDonateImage(BookChapter chapter, int width, int height) {
        if (getChildCount() > 0){
            removeAllViews();
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_pay_dashang);
        // Wrapping both dimensions keeps the image at its drawable's own size.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, layoutParams);

        imageView.setOnClickListener(clickListener);

    }
}
