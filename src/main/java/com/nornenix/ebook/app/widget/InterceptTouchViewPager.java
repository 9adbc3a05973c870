/*
 * ViewPager that claims each gesture from its parent at touch-down. It also catches
 * IllegalArgumentException from the base touch handling instead of letting it propagate.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager inside a drawer: it keeps its horizontal swipes from the drawer and ignores the
 * pointer-index errors that multi-touch can raise in ViewPager.
 */
public class InterceptTouchViewPager extends ViewPager {
    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Asked again on every ACTION_DOWN because the platform clears this request at the
            // start of each gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An event that raised the error is reported as not intercepted, and the gesture goes
            // on.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An event that raised the error is reported as unhandled instead of crashing the
            // view.
            return false;
        }
    }
}
