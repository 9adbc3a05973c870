/*
 * Chooses between two layouts: a horizontal LinearLayoutManager with a PagerSnapHelper, or a
 * vertical one without it. setScrollType swaps them and keeps the position. getCurrentPosition
 * asks the snap helper or the layout manager, and two flags decide whether scrollToPosition jumps
 * or animates.
 */
package com.nornenix.ebook.app.widget.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The reader's page list: horizontal, it pages one item at a time; vertical, it scrolls freely.
 * While smooth scrolling (or auto paging) is on, scrollToPosition animates.
 */
public class RecyclerViewPager extends RecyclerView {
    public enum ScrollType { horizontal, vertical }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ScrollType scrollType;
    private boolean smoothScroll, autoPage;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scrollType is still null on this first call, so the position starts at 0 and is not read
        // from a missing layout manager.
        setScrollType(ScrollType.horizontal);
    }

    /**
     * Switches the orientation and keeps the current position.
     */
    public void setScrollType(ScrollType type) {
        if (type == scrollType) return;
        // Read before the layout manager is replaced, since the new one knows no position.
        int position = scrollType == null ? 0 : getCurrentPosition();
        scrollType = type;
        setLayoutManager(new LinearLayoutManager(getContext(), type == ScrollType.horizontal ? HORIZONTAL : VERTICAL, false));
        // Passing null detaches the snap helper, so vertical scrolling stops freely.
        snapHelper.attachToRecyclerView(type == ScrollType.horizontal ? this : null);
        // The superclass call jumps without animation, even when smooth scrolling is on.
        super.scrollToPosition(position);
    }

    public ScrollType getViewPagerType() {
        return scrollType;
    }

    /**
     * The page in view: the snapped page when paging, else the first visible one; 0 when empty.
     */
    public int getCurrentPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        View snapped = scrollType == ScrollType.horizontal ? snapHelper.findSnapView(lm) : null;
        // findFirstVisibleItemPosition gives -1 with no items, which Math.max turns into 0.
        return Math.max(0, snapped != null ? lm.getPosition(snapped) : lm.findFirstVisibleItemPosition());
    }

    public void setUpSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
        // Leaving smooth scrolling also ends auto paging.
        if (!smooth) autoPage = false;
    }

    public void setAutoPage(boolean autoPage) {
        this.autoPage = autoPage;
    }

    @Override
    public void scrollToPosition(int position) {
        if (smoothScroll || autoPage) {
            smoothScrollToPosition(position);
        } else {
            super.scrollToPosition(position);
        }
    }
}
