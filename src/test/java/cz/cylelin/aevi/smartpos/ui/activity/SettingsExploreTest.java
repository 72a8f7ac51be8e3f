package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.fragment.SettingsFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsExploreTest {

    @Test
    public void explore() {
        OpenHelperManager.setHelper(null);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment f = (SettingsFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("FRAG " + f);
        PreferenceScreen screen = f.getPreferenceScreen();
        for (String key : new String[] {"prefCreditCards", "prefMCM", "prefSecurityPinSpecialActions", "prefCashSettingWizard",
                "prefCompanyCountry", "prefVATSettings", "prefWorkshopSettings", "prefReceiptFormatSettings", "prefCameraDelay", "prefBugReport"}) {
            Preference p = f.findPreference(key);
            System.out.println("PREF " + key + " " + p);
            if (p == null) continue;
            f.onPreferenceTreeClick(screen, p);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  -> " + shadowOf(a).getNextStartedActivity() + " " + a.getSupportFragmentManager().findFragmentByTag("dialog") + " " + a.getSupportFragmentManager().findFragmentByTag("BugReportDialogFragment"));
        }
        AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + slider);
        EditTextPreference disc = (EditTextPreference) f.findPreference("prefDefaultDiscout");
        disc.getEditText().setText("100");
        System.out.println("DISC " + disc.getEditText().getError());
        ListPreference cur = (ListPreference) f.findPreference("prefDefaultCurrencyCode");
        System.out.println("CUR " + java.util.Arrays.toString(cur.getEntries()) + java.util.Arrays.toString(cur.getEntryValues()) + " " + cur.getValue());
        ListPreference lang = (ListPreference) f.findPreference("prefLanguageCode");
        System.out.println("LANG " + java.util.Arrays.toString(lang.getEntries()) + java.util.Arrays.toString(lang.getEntryValues()) + " " + lang.getValue());
        lang.setValue("cs");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LANG -> " + a.isFinishing() + " " + shadowOf(a).getNextStartedActivity() + " " + a.getResources().getConfiguration().locale + " " + a.getString(R.string.title_activity_settings));
    }
}
