/*
 * Skin-aware edit text that reports the Back key to an optional listener before the input method
 * handles it.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import skin.support.widget.SkinCompatEditText;

public class BackEditText extends SkinCompatEditText {

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnBackListener backListener;

    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // There is no check on the event action, so the listener runs for both the down and the up
        // event of one press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backListener != null) backListener.onBack(this);
        }
        // Returning false leaves the event unconsumed, so Back still reaches the input method and
        // the window as usual.
        return false;
    }


    public interface OnBackListener {
        void onBack(TextView view);
    }

}
