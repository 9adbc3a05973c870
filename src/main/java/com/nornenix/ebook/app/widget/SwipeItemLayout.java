/*
 * Lays out the first child at the full row width and the remaining children one after another to
 * its right, then reveals them by scrolling the row's content horizontally. Every scroll goes
 * through scrollTo, which clamps the offset between 0 and the total menu width, so neither drags
 * nor the open and close animations can overshoot. OnSwipeItemTouchListener, added to the
 * RecyclerView, finds the row under the finger, decides when a move becomes a horizontal swipe,
 * moves the row, and settles it open or closed on release. It remembers one opened row, which it
 * closes on the next touch elsewhere.
 */
package com.nornenix.ebook.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are a menu laid out to
 * its right. Swiping the row left reveals the menu; OnSwipeItemTouchListener on the RecyclerView
 * drives the swipe.
 */
public class SwipeItemLayout extends ViewGroup {
    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getChildAt(0);
        // The content child takes the row's own specs, and its measured height becomes the height
        // of the row and of every menu child.
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        // With no width limit, the row is as wide as its content; otherwise it takes the full
        // offered width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? main.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Each menu sizes from its own layout width, capped at the row width, and fills the
            // row height exactly.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content spans the row and each menu starts where the previous child ended. For a
            // row 400 wide with menus 80 and 100 wide, the menus sit at 400-480 and 480-580.
            int w = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + w, b - t);
            x += w;
        }
    }

    private int menuWidth() {
        int w = 0;
        // Sums the measured menu widths, which is also the largest allowed scroll offset.
        for (int i = 1; i < getChildCount(); i++) w += getChildAt(i).getMeasuredWidth();
        return w;
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy and the scrollX animator both call scrollTo, so this clamp covers drags
        // and animations alike; y is always pinned to 0.
        super.scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
    }

    public boolean isOpen() {
        // Any positive offset counts, so a partly dragged row is open too.
        return getScrollX() > 0;
    }

    public void open() {
        ObjectAnimator.ofInt(this, "scrollX", menuWidth()).setDuration(200).start();
    }

    public void close() {
        ObjectAnimator.ofInt(this, "scrollX", 0).setDuration(200).start();
    }

    /**
     * Watches a RecyclerView's touches: a mostly horizontal drag on a SwipeItemLayout row moves it,
     * and on release the row opens if more than half of its menu shows. A touch elsewhere first
     * closes the open row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * touched is the row under the current gesture, and opened is the last row this listener
         * settled open.
         */
        private SwipeItemLayout touched, opened;
        private float downX, downY, lastX;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a direct child that is a SwipeItemLayout can be swiped; any other row
                    // leaves touched null.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    // A touch on any other row first closes the open one and consumes the whole
                    // gesture. Returning true sends the rest of the gesture to onTouchEvent, which
                    // ignores it because touched is now null.
                    if (opened != null && opened != touched && opened.isOpen()) {
                        opened.close();
                        opened = null;
                        touched = null;
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(e.getX() - downX);
                    // A move becomes a swipe only once it passes the touch slop horizontally and
                    // is wider than it is tall, so vertical drags still scroll the list.
                    if (!dragging && touched != null && dx > touchSlop && dx > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        // lastX restarts here so the slop distance is not applied to the row as a
                        // jump.
                        lastX = e.getX();
                        // Stops the RecyclerView's ancestors, such as a pager, from taking over
                        // the swipe.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Once this returns true, the RecyclerView sends the remaining events to
                    // onTouchEvent.
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) settle();
                    return false;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touched == null) return;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left makes lastX minus x positive, which scrolls the
                    // content left to show the menu; the clamp in scrollTo keeps it in range.
                    touched.scrollBy((int) (lastX - e.getX()), 0);
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    settle();
                    break;
            }
        }

        private void settle() {
            dragging = false;
            // Opens only when scrolled past half the menu: with a 160-pixel menu, an offset of 90
            // opens and 80 closes.
            if (touched.getScrollX() > touched.menuWidth() / 2) {
                touched.open();
                // Only a row that settles open is remembered. A closed row leaves opened
                // unchanged, and the isOpen check on the next touch handles that case.
                opened = touched;
            } else {
                touched.close();
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
