/*
 * Skin-aware linear layout that inflates a header containing a toolbar and a title view, and adds
 * it at full width. It gives access to the toolbar and a setter for the title text.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

import skin.support.widget.SkinCompatLinearLayout;

public class HeaderView extends SkinCompatLinearLayout {
    private Toolbar toolbar;
    private TextView titleView;

    public HeaderView(Context context) {
        super(context);
        initView(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_header_layout, null);
        // The inflated root gets no layout params because it is inflated without a parent, so full
        // width and content height are set here.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (view != null) {
            addView(view);
            try {
                // A view of another type under these ids throws ClassCastException, which is
                // caught and leaves the field null.
                toolbar = (Toolbar) view.findViewById(R.id.activity_public_toolbar);
                titleView = (TextView) view.findViewById(R.id.activity_public_title_txt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Relies on the title view found during initView.
     */
    public void setTitile(String title){
        titleView.setText(title);
    }
}
