// Stand-in for CommonPullToRefresh's com.chanven.lib.cptr.PtrDefaultHandler (static check only).
package com.chanven.lib.cptr;

import android.view.View;

/**
 * checkCanDoRefresh stays abstract in this stub, while the library's class implements it by
 * calling checkContentCanBePulledDown.
 */
public abstract class PtrDefaultHandler implements PtrHandler {
    /** True when the content is scrolled to its top, so a pull-down may start a refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
