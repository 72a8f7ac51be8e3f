package cz.cylelin.aevi.smartpos.model;

import android.app.Activity;

/**
 * Container class for activity lifecycle event
 *
 * The static classes inside represent different events in activity's lifecycle
 */
public class ActivityLifecycle {

    /**
     * Event that indicates activity.onResume to listeners
     */
    public static class OnResume {

        public final Activity activity;

        /**
         * The activity is stored as passed, so listeners receive the same instance whose onResume
         * fired.
         */
        public OnResume(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * Event that indicates activity.onPause to listeners
     */
    public static class OnPause {

        public final Activity activity;

        /**
         * Holds the activity whose onPause fired, as passed in.
         */
        public OnPause(Activity activity) {
            this.activity = activity;
        }
    }
}
