package cz.cylelin.aevi.smartpos.helpers;

import android.support.v4.app.Fragment;

import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Re-attaches a host fragment to the bus and replays events that a background task collected while
 * the host was detached.
 */
public class BackgroundEventsFacade {

    private static final String logTag = LogUtils.getTag(BackgroundEventsFacade.class);

    private final BackgroundEventsFragment fragment;
    private final Fragment hostFragment;

    public BackgroundEventsFacade(BackgroundEventsFragment fragment, Fragment hostFragment) {
        this.fragment = fragment;
        this.hostFragment = hostFragment;
    }

    /**
     * Unregisters the stored task results from the bus, registers the host fragment and the given objects
     * and, for a running task, posts its events.
     * <p/>
     * If the task has no events, the dialog is dismissed and the task error is shown instead.
     *
     * @param dialogFragment dialog holder, dismissed when the task has no events
     * @param rootFragments  objects to register on the bus together with the host fragment
     */
    public void finish(DialogHolder dialogFragment, Object... rootFragments) {

        //Detach all listeners before posting the events
        Iterable<Object> results = fragment.getTaskResults();
        // Unregistering something not registered may throw, so each failure is ignored and the
        // loop goes on with the other results.
        for (Object result : results) {
            if (result != null) {
                try {
                    SmartPosBus.getBus().unregister(result);
                } catch (RuntimeException ex) {
                    // ignored
                }
            }
        }
        //Register the host fragment and the given objects on the bus
        SmartPosBus.getBus().register(hostFragment);
        // Registration happens before posting so the freshly attached objects receive the replayed
        // events.
        for(Object result : rootFragments) {
            SmartPosBus.getBus().register(result);
        }

        if (fragment.isTaskRunning()) {
            if (fragment.hasEvents()) {
                for (Object event : fragment.getEvents()) {
                    SmartPosBus.getBus().post(event);
                }
            } else {
                //No events to deliver
                if (dialogFragment != null) {
                    dialogFragment.dismissDialog();
                }
                fragment.showTaskError();
            }
            // Run after either branch, so the same events are never posted twice on a later
            // finish.
            fragment.replaceWithEmptyEvent();
        }
    }

    /**
     * Stores the host fragment and the given objects as results of a running task;
     * otherwise unregisters the host fragment from the bus and clears the task.
     *
     * @param rootFragments objects stored after the host fragment
     */
    public void dispatch(Object... rootFragments) {
        // While the task runs the host is kept as result so finish can unregister it later; the
        // host is always at index 0.
        if (fragment.isTaskRunning()) {
            if (rootFragments.length > 0) {
                Object[] results = new Object[rootFragments.length + 1];
                results[0] = hostFragment;

                // Given objects follow the host, e.g. two objects give the array [host, a, b].
                System.arraycopy(rootFragments, 0, results, 1, rootFragments.length);
                fragment.setResults(results);
            } else {
                fragment.setResults(new Object[]{hostFragment});
            }
        } else {
            try {
                SmartPosBus.getBus().unregister(hostFragment);
            } catch (RuntimeException ex) {
                // ignored
            }
            // With no running task there is nothing to replay, so the stored task state is
            // dropped.
            fragment.clearState();
        }
    }
}
