// Stand-in for youth Banner's com.youth.banner.listener.OnBannerListener.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is 0-based in the image list. */
    void OnBannerClick(int position);
}
