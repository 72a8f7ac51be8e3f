package cz.cylelin.aevi.smartpos.security;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockExploreTest {

    static void type(AbstractPassCodeKeyboardActivity a, String code) {
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : code.toCharArray()) a.findViewById(ids[c - '0']).performClick();
    }

    @Test
    public void explore() {
        OpenHelperManager.setHelper(null);
        SettingsHelper.getInstance().setWizardRequired(false);
        ActivityController<PasscodePreferencesActivity> pc = Robolectric.buildActivity(PasscodePreferencesActivity.class).setup();
        PasscodePreferencesActivity p = pc.get();
        System.out.println("TITLE " + p.findPreference("turn_passcode_on_off").getTitle());
        p.onPreferenceClick(p.findPreference("turn_passcode_on_off"));
        Intent i = shadowOf(p).getNextStartedActivity();
        System.out.println("START " + i);
        ActivityController<PasscodeManagePasswordActivity> mc = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, i).setup();
        PasscodeManagePasswordActivity m = mc.get();
        System.out.println("MSG " + m.topMessageView.getText() + " focus1 " + m.pinCodeField1.isFocused());
        type(m, "1234");
        System.out.println("MSG " + m.topMessageView.getText());
        type(m, "1234");
        System.out.println("DONE " + m.isFinishing() + " enabled " + AppLockManager.getInstance().getAppLock().isEnabled());
        mc.pause().stop().destroy();
        pc.pause().stop().destroy();
        ActivityController<DashboardActivity> dc = Robolectric.buildActivity(DashboardActivity.class).setup();
        System.out.println("DASH next " + shadowOf(dc.get()).getNextStartedActivity());
        dc.pause().stop();
        dc.restart().start().resume();
        Intent u = shadowOf(dc.get()).getNextStartedActivity();
        System.out.println("DASH back next " + u);
        ActivityController<AppUnlockActivity> uc = Robolectric.buildActivity(AppUnlockActivity.class, u).setup();
        type(uc.get(), "1111");
        System.out.println("WRONG " + uc.get().isFinishing() + " anim " + uc.get().findViewById(R.id.AppUnlockLinearLayout1).getAnimation() + " f1 '" + uc.get().pinCodeField1.getText() + "'");
        type(uc.get(), "1234");
        System.out.println("RIGHT " + uc.get().isFinishing());
    }
}
