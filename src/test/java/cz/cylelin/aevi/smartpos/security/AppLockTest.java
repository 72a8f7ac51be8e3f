/*
 * Drives the passcode lock from start to finish under Robolectric. The passcode is switched on
 * through the preferences screen and its keypad. A dashboard is then sent to the background and
 * brought back, to check that it starts the unlock screen. Keypads are fed by type(), which clicks
 * digit buttons, and started() reports which activity a screen launched once the main looper has
 * run. The lock's state is read from the AppLockManager singleton, so the order of lifecycle calls
 * matters: the dashboard is paused before the passcode is set and resumed after it, and only a
 * stop followed by a restart makes the lock ask.
 */
package cz.cylelin.aevi.smartpos.security;

import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.aevi.smartpos.wizard.LicenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passcode lock: set on the passcode screen, asked for by the listed screens when the app comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d; type() depends on this
     * order.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @Before
    public void setUp() {
        // Clears the ORMLite helper held in static state, so this test's screens do not reuse one
        // opened by an earlier test.
        OpenHelperManager.setHelper(null);
        // Marks the wizard as not required before any screen is built; the checks below expect the
        // dashboard to start nothing else.
        SettingsHelper.getInstance().setWizardRequired(false);
    }

    private static void type(AbstractPassCodeKeyboardActivity keypad, String code) {
        for (char digit : code.toCharArray()) {
            // A character outside '0' to '9' gives an index outside DIGITS and throws.
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    private static String started(ActivityController<?> controller) {
        // Runs pending main-looper work first, so starts posted by lifecycle callbacks are seen.
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started intent consumes it, so a second call returns a later start or
        // null.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Turns the lock on with the passcode, entered twice (the first try mistyped once), then leaves
     * the passcode screens.
     */
    private static void setPasscode(String code) {
        ActivityController<PasscodePreferencesActivity> preferences = Robolectric.buildActivity(PasscodePreferencesActivity.class).setup();
        // Clicking the on/off preference while no passcode is set starts the keypad, and its
        // intent is handed to the keypad built below.
        preferences.get().onPreferenceClick(preferences.get().findPreference("turn_passcode_on_off"));
        Intent manage = shadowOf(preferences.get()).getNextStartedActivity();
        ActivityController<PasscodeManagePasswordActivity> keypad = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, manage).setup();
        type(keypad.get(), code);
        // After the first entry, the keypad's top line asks for the code again.
        assertEquals(keypad.get().getString(R.string.passcode_reenter), keypad.get().topMessageView.getText().toString());
        type(keypad.get(), "9999");
        // the two entries differ: asked again from the start
        assertFalse(keypad.get().isFinishing());
        type(keypad.get(), code);
        type(keypad.get(), code);
        assertTrue(keypad.get().isFinishing());
        keypad.pause().stop().destroy();
        // The preferences screen is paused and resumed after the keypad is gone, so its title
        // reflects that the lock is now on.
        preferences.pause().resume();
        assertEquals(preferences.get().getString(R.string.passcode_turn_off),
                preferences.get().findPreference("turn_passcode_on_off").getTitle().toString());
        preferences.pause().stop().destroy();
    }

    @Test
    public void theListedScreensAskForThePasscodeWhenTheAppComesBack() {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // no passcode yet
        assertNull(started(dashboard));
        // Paused before the passcode is set, so the resume below is the first one with the lock
        // on.
        dashboard.pause();

        setPasscode("1234");
        assertTrue(AppLockManager.getInstance().getAppLock().isEnabled());

        // the one who set it is not asked at once
        dashboard.resume();
        assertNull(started(dashboard));

        // the app goes to the background and comes back
        dashboard.pause().stop();
        // Only a stop followed by a restart asks for the passcode; the plain pause and resume
        // above did not.
        dashboard.restart().start().resume();
        assertEquals(AppUnlockActivity.class.getName(), started(dashboard));
        // The unlock screen is built on its own, without the intent the dashboard started.
        ActivityController<AppUnlockActivity> unlock = Robolectric.buildActivity(AppUnlockActivity.class).setup();
        type(unlock.get(), "4321");
        // A wrong code keeps the screen open, animates the field row and clears the first digit
        // field.
        assertFalse(unlock.get().isFinishing());
        assertNotNull(unlock.get().findViewById(R.id.AppUnlockLinearLayout1).getAnimation());
        assertEquals("", unlock.get().pinCodeField1.getText().toString());
        type(unlock.get(), "1234");
        assertTrue(unlock.get().isFinishing());
        unlock.pause().stop().destroy();

        // unlocked: another listed screen opens without a question
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(started(settings));
        dashboard.pause().stop();
        settings.pause().stop();

        // a screen that is not listed is not locked
        ActivityController<PasscodePreferencesActivity> preferences = Robolectric.buildActivity(PasscodePreferencesActivity.class).setup();
        // The preferences screen does not check the lock, so it starts nothing even after the
        // other screens stopped.
        assertNull(started(preferences));
    }
}
