/*
 * Stand-in for ILoadMoreView of EasyRefreshLayout (com.ajguan.library), which no registry serves:
 * the footer that EasyRefreshLayout tells which load-more state to show.
 */
package com.ajguan.library;

import android.view.View;

public interface ILoadMoreView {
    void reset();

    void loading();

    void loadComplete();

    void loadFail();

    void loadNothing();

    /** The view whose click retries a failed load. */
    View getCanClickFailView();
}
