/*
 * Dialog fragment that shows a single ad view in a transparent window and forwards taps on its
 * close button to an AdCloseListener. The ad view may be supplied before or after the layout
 * exists. setAdView stores it and attaches it at once when the container is ready. Otherwise
 * initData attaches the stored view after looking up the views.
 */
package com.nornenix.ebook.app.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.ui.BaseDialogFragment;

public class AdInsertDialog extends BaseDialogFragment implements View.OnClickListener {

    private AdCloseListener closeListener;

    private LinearLayout adViewLayout;
    private ImageView closeButton;
    private View adView;


    @Override
    public void onStart() {
        super.onStart();
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_insert_screen_fragment;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    protected void initData() {
        super.initData();
        adViewLayout = (LinearLayout) getView().findViewById(R.id.adview_layout);
        closeButton = (ImageView) getView().findViewById(R.id.adview_close_bt);
        closeButton.setOnClickListener(this);

        if (adView != null) {
            // Posting defers the attach to the container's message queue; removeAllViews first
            // clears any earlier child so only adView remains.
            adViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    adViewLayout.removeAllViews();
                    adViewLayout.addView(adView);
                }
            });
        }
    }

    public void setAdView(View view) {
        this.adView = view;
        if (adViewLayout != null) {
            adViewLayout.removeAllViews();
            adViewLayout.addView(view);
        }
    }


    /**
     * Visibility changes only if initData has already found the button; a listener set earlier
     * leaves the button as the layout defines it.
     */
    public void setCloseListener(AdCloseListener listener) {
        closeListener = listener;
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adview_close_bt) {
            if (closeListener != null) {
                // Passes 42 to the listener unchanged; clicks on other view ids are ignored.
                closeListener.onAdEvent(42);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
