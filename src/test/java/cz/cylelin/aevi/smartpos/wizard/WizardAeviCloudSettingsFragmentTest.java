/*
 * Drives the cloud-settings step of the wizard, hosted alone in a WizardActivity, with Robolectric
 * clicks and checks the cloud-synchronized flag kept by SettingsHelper. A CloudServerRule wraps
 * each test. One test chooses the cloud, logs in through the dialog fragment tagged "dialog",
 * waits for continue to turn on, confirms the overwrite warning and then expects the flag set and
 * the activity finishing. The other presets the flag and expects that choosing no cloud clears it.
 * shownDialog only works after the click that opens a dialog.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.CloudServerRule;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardAeviCloudSettingsFragmentTest {

    @Rule
    public final CloudServerRule cloud = new CloudServerRule("secret");

    /**
     * Field initializers run when JUnit creates the test instance, one per test method, so every
     * test gets a freshly set up wizard showing only this fragment.
     */
    private final WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, WizardActivity.createOnlyFragmentIntent(
            RuntimeEnvironment.getApplication(), WizardAeviCloudSettingsFragment.class)).setup().get();

    private AlertDialog shownDialog() {
        // Idling runs the fragment transaction the click posted; without it findFragmentByTag
        // finds nothing and the cast chain fails.
        shadowOf(wizard.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void theFirstSynchronisationFollowsTheLogin() throws Exception {
        wizard.findViewById(R.id.aeviCloudYes).performClick();
        // Choosing the cloud alone must not enable continue; a login is required first.
        assertFalse(wizard.findViewById(R.id.continueBtn).isEnabled());
        wizard.findViewById(R.id.accoutOld).performClick();
        AlertDialog login = shownDialog();
        ((EditText) login.findViewById(R.id.userName)).setText("test.user");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login result arrives later, so the test runs the main thread until continue turns on
        // rather than asserting at once.
        CloudServerRule.runMainUntil(() -> wizard.findViewById(R.id.continueBtn).isEnabled());

        wizard.findViewById(R.id.continueBtn).performClick();
        // the warning that local data will be overwritten
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the flag, then checks that the wizard closed itself.
        CloudServerRule.runMainUntil(() -> SettingsHelper.getInstance().isCloudSynchronized());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void noCloudIsStoredWithoutALogin() {
        // Starting from true shows that choosing no cloud actively clears the flag rather than
        // just never setting it.
        SettingsHelper.getInstance().setCloudSynchronized(true);
        wizard.findViewById(R.id.aeviCloudNo).performClick();
        wizard.findViewById(R.id.continueBtn).performClick();
        assertFalse(SettingsHelper.getInstance().isCloudSynchronized());
    }
}
