// Stand-in for Tencent GDT (com.qq.e, not served by any registry): no ads are served here, so every
// load reports "no ad" through the listener, on the main thread.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
