/*
 * At construction, centres the text, accepts clicks and leaves 4 dp between an icon and the text.
 */
package com.nornenix.ebook.app.widget.fancybuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A centred text button with an optional icon left of its text.
 */
public class FancyButton extends AppCompatTextView {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
    }

    public void setIconResource(int resId) {
        // Only the left slot is set and the other sides are cleared; resId 0 removes the icon.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
