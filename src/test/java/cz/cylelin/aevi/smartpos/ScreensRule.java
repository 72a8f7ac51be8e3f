/*
 * launch builds an activity through Robolectric, runs it through setup and records its controller.
 * after, which JUnit runs once the test ends, closes every recorded controller in launch order.
 */
package cz.cylelin.aevi.smartpos;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a test's screens and closes them after it, so that nothing of them stays on the app's bus.
 */
public class ScreensRule extends ExternalResource {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) {
            // Closing takes each activity through the rest of its lifecycle to destroyed.
            controller.close();
        }
    }
}
