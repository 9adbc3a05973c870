/*
 * Relays every size change of this RelativeLayout to one registered listener after the superclass
 * has handled it, passing the new and previous width and height.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.listener.SizeChangedListener;

public class ReadBookLayout extends RelativeLayout {
    private SizeChangedListener sizeChangedListener;

    public ReadBookLayout(Context context) {
        super(context);
    }

    public ReadBookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the relay.
     */
    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }
}
