// Small working replacement of the XRefreshView library's footer callback, written for this project.
package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

/**
 * A load-more footer: a View implementing this is handed to {@code XRefreshView.setCustomFooterView} or to
 * {@code BaseRecyclerAdapter.setCustomLoadMoreView}. XRefreshView calls these methods on the main thread.
 */
public interface IFooterCallBack {

    /** Auto load-more is off: the footer makes a tap on itself call {@link XRefreshView#notifyLoadMore()}. */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /** Idle: more can be loaded. */
    void onStateReady();

    /** Loading more (the listener's onLoadMore was called). */
    void onStateRefreshing();

    /** Pulled up past the footer distance: a release now loads more. */
    void onReleaseToLoadMore();

    /** Loading ended (stopLoadMore); if hideFooter, {@link #show(boolean) show(false)} follows after the pinned time. */
    void onStateFinish(boolean hideFooter);

    /** Shows or hides the footer's content (hidden takes no height). */
    void show(boolean show);

    boolean isShowing();

    /** Height of the footer in pixels. */
    int getFooterHeight();
}
