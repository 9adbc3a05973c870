// Stand-in for CommonPullToRefresh's com.chanven.lib.cptr.PtrFrameLayout: hosts one content view,
// starts a refresh on a pull-down (or autoRefresh) through its PtrHandler, ends it on refreshComplete.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler handler;
    private TextView header;
    private View content;
    private boolean refreshing;
    private boolean disableHorizontal;
    private float downX, downY;
    private final int touchSlop;
    private final int headerHeight;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is always taken as the content and a TextView header is added, while the library
        // takes its header from the XML when two children are given.
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableHorizontal = disable;
    }

    /** True while no refresh is running. */
    public boolean isRefreshComplete() {
        return !refreshing;
    }

    public void autoRefresh() {
        if (refreshing || handler == null) return;
        refreshing = true;
        // The header jumps straight into place here, while the library scrolls it into place with
        // an animation over its set durations.
        offset(headerHeight);
        header.setText("Loading...");
        handler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        offset(0);
    }

    private void offset(float y) {
        header.setVisibility(y > 0 ? VISIBLE : GONE);
        header.setTranslationY(y - headerHeight);
        if (content != null) content.setTranslationY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || handler == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY, dx = Math.abs(ev.getX() - downX);
            if (disableHorizontal && dx > dy) return false;
            return dy > touchSlop && handler.checkCanDoRefresh(this, content, header);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return super.onTouchEvent(ev);
        // Finger travel is halved and capped at twice the header height, and a refresh needs the
        // full header height, where the library sets these through setResistance and
        // setRatioOfHeaderHeightToRefresh.
        float pulled = Math.max(0, Math.min((ev.getY() - downY) / 2, headerHeight * 2));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                offset(pulled);
                header.setText(pulled >= headerHeight ? "Release to refresh" : "Pull to refresh");
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled >= headerHeight) autoRefresh();
                else offset(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
