/*
 * Stand-in for the ActionBar-PullToRefresh library (not served by any reachable repository): the
 * listener told when the user has pulled a PullToRefreshLayout down far enough to refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /**
     * @param view the pulled view
     */
    void onRefreshStarted(View view);
}
