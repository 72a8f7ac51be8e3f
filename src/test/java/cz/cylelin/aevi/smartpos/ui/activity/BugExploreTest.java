package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.ui.fragment.SettingsFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BugExploreTest {

    @Test
    public void explore() throws Exception {
        OpenHelperManager.setHelper(null);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), mail);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment f = (SettingsFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
        f.onPreferenceTreeClick(f.getPreferenceScreen(), f.findPreference("prefBugReport"));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BugReportDialogFragment");
        AlertDialog d = (AlertDialog) df.getDialog();
        System.out.println("OK enabled " + d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(R.id.what_happened_et)).setText("Printing failed");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("step2 " + d.findViewById(R.id.bug_report_date_picker));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent chooser = shadowOf(a).getNextStartedActivity();
        System.out.println("CHOOSER " + chooser);
        if (chooser != null) {
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("SEND " + send + " " + send.getExtras());
            java.util.Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
        System.out.println("DIALOGS " + a.getSupportFragmentManager().getFragments());
    }
}
