/*
 * Tests the cloud login dialog inside a host activity that records the result it is sent. logIn
 * shows the dialog with the given password against CloudServerRule's server and presses the
 * positive button. The tests then check that a wrong password leaves the dialog open with its
 * error shown. They also check that an answer arriving after the dialog was dismissed delivers no
 * result to the host.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestSuccess;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.CloudServerRule;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AeviCloudLoginDialogTest {

    /**
     * Stands for the dialog's host (the wizard), which receives the dialog's result.
     */
    public static class Host extends FragmentActivity implements DialogButtonRouter {
        /**
         * Stays null until the dialog sends a result, so null means that no result was delivered.
         */
        Object[] params;

        @Override
        public void onDialogResult(int what, Object... params) {
            this.params = params;
        }

        @Override
        public void dispatchMessage(Message message) {
        }
    }

    @Rule
    public final CloudServerRule cloud = new CloudServerRule("secret");

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private AlertDialog logIn(String password) {
        AeviCloudLoginDialog.newInstance("test.user", password, 10, 100).show(host.getSupportFragmentManager(), "login");
        // Showing commits the fragment through a transaction, which runs when the looper idles, so
        // the fragment and its dialog exist for the lookup.
        shadowOf(host.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((AeviCloudLoginDialog) host.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void aWrongPasswordShowsTheLoginErrorAndKeepsTheDialogOpen() throws Exception {
        AlertDialog dialog = logIn("wrong");
        View error = dialog.findViewById(R.id.loginErrorMessage);
        // Waits until the error view becomes visible, which happens when the failed answer is
        // handled.
        CloudServerRule.runMainUntil(() -> error.getVisibility() == View.VISIBLE);
        assertNull(host.params);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aLoginClosedWhileItsRequestRunsIgnoresTheLaterAnswer() throws Exception {
        List<AeviCloudRequestSuccess> answers = new ArrayList<>();
        // Records the request's success event from the bus, which shows the answer was handled;
        // the recorder is unregistered in finally.
        Object recorder = new Object() {
            @Subscribe public void on(AeviCloudRequestSuccess e) { answers.add(e); }
        };
        SmartPosBus.getBus().register(recorder);
        try {
            logIn("secret");
            // closed before the answer is handled on the main thread
            ((AeviCloudLoginDialog) host.getSupportFragmentManager().findFragmentByTag("login")).dismiss();
            host.getSupportFragmentManager().executePendingTransactions();
            CloudServerRule.runMainUntil(() -> !answers.isEmpty());
        } finally {
            SmartPosBus.getBus().unregister(recorder);
        }
        // The dialog is gone and the host got no result, although the login itself succeeded.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("login"));
        assertNull(host.params);
    }
}
