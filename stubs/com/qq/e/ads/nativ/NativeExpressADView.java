// Stand-in for Tencent GDT (com.qq.e, not served by any registry): no ads are served here, so every
// load reports "no ad" through the listener, on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Empty here; the SDK renders and reports through onRenderSuccess or onRenderFail.
     */
    public void render() {
    }

    public void destroy() {
    }
}
