// Stand-in for ViewPagerIndicator's FixedIndicatorView: equal-width tabs, selection, scroll bar.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    private IndicatorAdapter adapter;
    private OnItemSelectedListener selectListener;
    private OnTransitionListener transitionListener;
    private ScrollBar scrollBar;
    private int current;
    boolean split = true;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerObserver(new Runnable() {
            @Override
            public void run() {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = adapter.getView(i, old, this);
            if (tab != old) {
                if (old != null) removeViewAt(i);
                LayoutParams lp = split ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                addView(tab, i, lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
        }
        while (getChildCount() > count) removeViewAt(count);
        if (current >= count) current = 0;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == current);
            // Only 0 or 1 is passed here; the library also sends the fractions in between while a
            // page is being dragged.
            if (transitionListener != null) transitionListener.onTransition(tab, i, i == current ? 1f : 0f);
        }
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return current;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // anim is ignored, so the selection and the bar jump at once, where the library can
        // animate them.
        if (item < 0 || item >= getChildCount() || item == current) return;
        int pre = current;
        current = item;
        updateTabs();
        if (getParent() instanceof ScrollIndicatorView) ((ScrollIndicatorView) getParent()).scrollToTab(getChildAt(item));
        if (selectListener != null) selectListener.onItemSelected(getChildAt(item), item, pre);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean background = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (background) drawBar(canvas);
        super.dispatchDraw(canvas);
        if (scrollBar != null && !background) drawBar(canvas);
    }

    /**
     * The bar is only ever drawn at the selected tab, never between two tabs as the library draws
     * it during a swipe.
     */
    private void drawBar(Canvas canvas) {
        View tab = getChildAt(current);
        if (tab == null) return;
        int w = scrollBar.getWidth(tab.getWidth());
        int h = scrollBar.getHeight(tab.getHeight());
        int left = tab.getLeft() + (tab.getWidth() - w) / 2;
        int top = scrollBar.getGravity() == ScrollBar.Gravity.BOTTOM ? getHeight() - h : tab.getTop() + (tab.getHeight() - h) / 2;
        Drawable d = scrollBar.getSlideDrawable();
        d.setBounds(left, top, left + w, top + h);
        d.draw(canvas);
    }
}
