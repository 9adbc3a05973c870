// Stand-in for CommonPullToRefresh's com.chanven.lib.cptr.PtrClassicFrameLayout (text header).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to PtrFrameLayout in this stub, while the library's class installs its classic
 * default header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
