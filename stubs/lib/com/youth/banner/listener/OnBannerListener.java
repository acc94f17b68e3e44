/*
 * Stand-in for OnBannerListener of the banner library 1.4 (com.youth.banner.listener), which no
 * registry serves: Banner reports a tap on a page with the page's position.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
