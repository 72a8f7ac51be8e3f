/*
 * Checks that results posted on the app's event bus while a fragment is paused are kept by a
 * BackgroundEventsFragment and handed over once the host resumes. It also checks that a task whose
 * result was lost with the process ends in an error dialog. Each test builds a FragmentActivity
 * under Robolectric, adds the events fragment and HostFragment under fixed tags, and drives the
 * lifecycle through an ActivityController. HostFragment links the two through
 * BackgroundEventsFacade: every resume creates a new facade and calls finish, every pause calls
 * dispatch. Its subscriber either keeps a result or queues it, depending on isResumed.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.cylelin.aevi.smartpos.helpers.BackgroundEventsFacade;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEventsTest {

    public static class Result {
    }

    /** Joins the facade as the app's fragments do: finish on resume, dispatch on pause. */
    public static class HostFragment extends Fragment {
        final List<Result> received = new ArrayList<>();
        private BackgroundEventsFragment events;
        private BackgroundEventsFacade facade;

        @Override
        public void onResume() {
            super.onResume();
            // The events fragment is looked up again on every resume, so a restored activity's new
            // instance is the one used. The tag must match the one used in start.
            events = (BackgroundEventsFragment) getFragmentManager().findFragmentByTag("events");
            facade = new BackgroundEventsFacade(events, this);
            facade.finish(null);
        }

        @Override
        public void onPause() {
            super.onPause();
            facade.dispatch();
        }

        @Subscribe
        public void onResult(Result result) {
            // While resumed, clearState runs before the result is kept. While paused, the result
            // is queued with addEvent and not recorded.
            if (isResumed()) {
                events.clearState();
                received.add(result);
            } else {
                events.addEvent(result);
            }
        }
    }

    private ActivityController<FragmentActivity> start(Bundle state) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create(state);
        // Only a fresh start adds the fragments. With a saved Bundle, the fragment manager
        // restores them from the state, and adding them again would give two fragments per tag.
        if (state == null) {
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(new BackgroundEventsFragment(), "events").add(new HostFragment(), "host").commitNow();
        }
        // Because resume is in this chain, HostFragment.onResume, and with it facade.finish, has
        // already run when start returns.
        return controller.start().postCreate(state).resume().visible();
    }

    private static <T> T find(ActivityController<FragmentActivity> controller, String tag) {
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void resultPostedWhilePausedIsDeliveredOnResume() {
        ActivityController<FragmentActivity> controller = start(null);
        HostFragment host = find(controller, "host");
        BackgroundEventsFragment events = find(controller, "events");
        // Marks a task as running. Once the queued result is delivered, getRunningTask is expected
        // to be back at 0.
        events.setTaskDefault(new Object());

        controller.pause();
        // The activity is paused at this point, so onResult queues the result in the events
        // fragment and received stays empty until resume.
        SmartPosBus.getBus().post(new Result());
        assertTrue(host.received.isEmpty());

        controller.resume();
        assertEquals(1, host.received.size());
        assertEquals(0, events.getRunningTask());
        controller.pause().stop().destroy();
    }

    @Test
    public void taskWhoseResultWasLostShowsTheTaskError() {
        ActivityController<FragmentActivity> controller = start(null);
        BackgroundEventsFragment events = find(controller, "events");
        events.setTaskDefault(new Object());
        controller.pause().stop();
        Bundle state = new Bundle();
        // The state is saved while the task is still marked as running, and the activity is
        // destroyed before any result arrives, so the task lives on only in the Bundle.
        controller.saveInstanceState(state).destroy();

        // the process is gone: the restored fragment knows the task but not its result
        ActivityController<FragmentActivity> restored = start(state);
        // The error dialog is shown through the main looper, so pending work is run before looking
        // for it under the "dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(restored, "dialog") instanceof MessageDialogFragment);
        assertEquals(0, ((BackgroundEventsFragment) find(restored, "events")).getRunningTask());
        restored.pause().stop().destroy();
    }
}
