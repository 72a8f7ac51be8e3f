/*
 * Stand-in for the ActionBar-PullToRefresh library (not served by any reachable repository): the
 * builder that makes the children of a PullToRefreshLayout pullable and hands it the listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {

        private final Activity activity;

        private boolean allChildrenArePullable;

        private OnRefreshListener listener;

        private SetupWizard(Activity activity) {
            this.activity = activity;
        }

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The library builds a refresh attacher here; this stub just passes the three settings to
         * the layout.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.setup(activity, allChildrenArePullable, listener);
        }
    }
}
