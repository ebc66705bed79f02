// Small working replacement of the XRefreshView library's header callback, written for this project.
package com.andview.refreshview.callback;

/**
 * A refresh header: a View implementing this is handed to {@code XRefreshView.setCustomHeaderView}.
 * XRefreshView calls these methods on the main thread as the header is pulled, refreshes and retracts.
 */
public interface IHeaderCallBack {

    /** Pulled less than the refresh distance, or retracted after a refresh. */
    void onStateNormal();

    /** Pulled past the refresh distance: a release now starts a refresh. */
    void onStateReady();

    /** A refresh is running (the listener's onRefresh was called). */
    void onStateRefreshing();

    /** The refresh ended (stopRefresh); the header retracts after the pinned time. */
    void onStateFinish(boolean success);

    /**
     * The header moved.
     *
     * @param headerMovePercent offsetY / header height
     * @param offsetY           pixels of the header now shown
     * @param deltaY            change of offsetY since the last call
     */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    /** Time (ms) of the last finished refresh. */
    void setRefreshTime(long lastRefreshTime);

    /** Full height of the header in pixels: the pull distance at which a release starts a refresh. */
    int getHeaderHeight();
}
