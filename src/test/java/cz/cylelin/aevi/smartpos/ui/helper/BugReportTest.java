/*
 * Drives the settings screen's bug report from end to end under Robolectric: the description
 * dialog, the date step, the log export and the chooser handed to the e-mail app. report opens the
 * preference and fills in both dialog steps. It then polls the main looper until either an
 * activity is started or a dialog other than the progress dialog appears, and returns the inner
 * mail Intent or null. The tests read the subject, text, recipients and zip entries of that
 * Intent, or the message of the dialog shown instead. Profile fields are changed by reflection and
 * put back in a finally block, because the profile object is shared by the whole app.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.ScreensRule;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.profile.BuildType;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport;
import cz.cylelin.aevi.smartpos.ui.activity.SettingsActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bug report from the settings: what and when, the logs zipped, handed to an e-mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    @Rule
    public final ScreensRule screens = new ScreensRule();

    private SettingsActivity activity;

    @Before
    public void setUp() {
        // Resets the ORMLite helper held by OpenHelperManager before the screen is launched.
        OpenHelperManager.setHelper(null);
        // Installs an app that can take the mail Intent, so the report has somewhere to go.
        HistoryTestSupport.installEmailApp();
        activity = screens.launch(SettingsActivity.class, null).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Describes the fault and waits until the logs are exported and either the e-mail is handed on
     * (returned) or the contacts are offered (null).
     */
    private Intent report(String what) throws InterruptedException {
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Clicks the bug report preference by its key, the way the preference framework would.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("prefBugReport"));
        idle();
        AlertDialog dialog = dialog("BugReportDialogFragment");
        // The positive button stays disabled until a description is typed, so this asserts the
        // empty state.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.what_happened_et)).setText(what);
        // The first positive click moves the same dialog on to the date picker. The second click
        // accepts the date and starts the export.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // when it happened
        assertNotNull(dialog.findViewById(R.id.bug_report_date_picker));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export does not finish within a single idle, so the loop polls up to 750 times with
        // 20 ms sleeps, about 15 seconds in all. It stops as soon as either an activity start or
        // an answering dialog is seen.
        for (int i = 0; i < 750 && shadowOf(activity).peekNextStartedActivity() == null && !answered(); i++) {
            idle();
            Thread.sleep(20);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser, and the mail Intent itself is carried as its
        // EXTRA_INTENT.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A dialog other than the export's progress is shown.
     */
    private boolean answered() {
        Object shown = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The export's progress dialog also uses the "dialog" tag, so it is excluded. Any other
        // dialog means the export ended without a mail.
        return shown != null && !(shown instanceof ProgressDialogFragment);
    }

    private static void setProfile(String field, Object value) throws Exception {
        Field f = Profile.class.getField(field);
        f.setAccessible(true);
        // The field is set on the shared profile instance, so the change would carry into later
        // tests unless it is put back.
        f.set(SmartPosApp.getProfile(), value);
    }

    @Test
    public void theLogsGoZippedToTheEmailApp() throws Exception {
        Intent mail = report("Printing failed");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Printing failed"));
        // a test build names no recipient
        assertArrayEquals(new String[] {""}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> entries = new ArrayList<>();
        // The stream Uri points to a file, so the zip is read straight from its path and only the
        // entry names are collected.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.getPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.contains("device_info.txt"));
        assertTrue(entries.contains("logfile.log.0"));
    }

    @Test
    public void withoutLogsThereIsNothingToSend() throws Exception {
        // Deleting every file in the log directory leaves the export nothing to zip. report then
        // returns null, and the error dialog is shown instead.
        for (File log : SmartPosApp.getInstance().getLogDirectory().listFiles()) {
            log.delete();
        }
        assertNull(report("Crash"));
        assertEquals(activity.getString(R.string.error_nothing_to_export),
                shadowOf(dialog("dialog")).getMessage().toString());
    }

    @Test
    public void aProductionBuildSendsToTheProfileOrTheChosenContacts() throws Exception {
        Profile profile = SmartPosApp.getProfile();
        try {
            setProfile("buildType", BuildType.PRODUCTION);
            // With the build type set to PRODUCTION, the mail is addressed to the profile's
            // bugReportEmail.
            assertArrayEquals(new String[] {profile.bugReportEmail}, report("Crash").getStringArrayExtra(Intent.EXTRA_EMAIL));

            // without a profile of its own the support contacts are chosen once
            setProfile("parsed", false);
            // With parsed set to false, the first report starts no mail and shows the contacts
            // list under the "dialog" tag instead.
            assertNull(report("Crash"));
            AlertDialog contacts = dialog("dialog");
            // Clicking the first list item picks the support contacts. The choice is stored as the
            // contacts profile name, so the next report goes straight to the mail without asking
            // again.
            contacts.getListView().performItemClick(null, 0, 0);
            idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Czech Republic", SettingsHelper.getInstance().getContactsProfileName());
            assertArrayEquals(new String[] {"support@example.com"}, report("Crash").getStringArrayExtra(Intent.EXTRA_EMAIL));
        } finally {
            // Puts back the build type and parsed flag that the other tests in this class run
            // with.
            setProfile("buildType", BuildType.UAT_TEST);
            setProfile("parsed", true);
        }
    }
}
