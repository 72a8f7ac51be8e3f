/*
 * Shows one preference whose title and action follow the lock's current state. Each resume reads
 * isEnabled again, so the title is current once PasscodeManagePasswordActivity finishes. A click
 * opens that activity in the mode that reverses the state, with the prompt passed in the "message"
 * extra.
 */
package cz.cylelin.aevi.smartpos.security;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Turns the passcode lock on (setting a passcode) or off (after entering the passcode).
 */
public class PasscodePreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private Preference turnPasscodeOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.passcode_preferences);
        // The key must match a preference in passcode_preferences; otherwise findPreference
        // returns null and the next line fails.
        turnPasscodeOnOff = findPreference("turn_passcode_on_off");
        turnPasscodeOnOff.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        turnPasscodeOnOff.setTitle(isLockOn() ? R.string.passcode_turn_off : R.string.passcode_turn_on);
    }

    private boolean isLockOn() {
        return AppLockManager.getInstance().getAppLock().isEnabled();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
        if (isLockOn()) {
            intent.putExtra(PasscodeManagePasswordActivity.EXTRA_TYPE, PasscodeManagePasswordActivity.DISABLE_PASSLOCK);
            intent.putExtra("message", getString(R.string.passcode_enter_current));
        } else {
            intent.putExtra(PasscodeManagePasswordActivity.EXTRA_TYPE, PasscodeManagePasswordActivity.ENABLE_PASSLOCK);
            intent.putExtra("message", getString(R.string.passcode_enter_new));
        }
        // Started without waiting for a result, because onResume picks up any change.
        startActivity(intent);
        return true;
    }
}
