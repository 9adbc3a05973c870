// Stand-in for ViewPagerIndicator's transition.OnTransitionTextListener: tab text colour and size.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private int selectColor, unSelectColor;
    private float selectSize, unSelectSize;

    /** Both colours are ARGB values. */
    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView text = findText(view);
        if (text == null) return;
        // The library blends colour and size by selectPercent; here they switch at one half, so
        // 0.6 already gives the full selected style.
        boolean selected = selectPercent >= 0.5f;
        text.setTextColor(selected ? selectColor : unSelectColor);
        float size = selected ? selectSize : unSelectSize;
        if (size > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A colour resource id (app or android package) becomes its colour; other values are ARGB. */
    public static int resolveColor(Context context, int color) {
        int pkg = color >>> 24;
        if (pkg == 0x7f || pkg == 0x01) {
            try {
                return ContextCompat.getColor(context, color);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return color;
    }
}
