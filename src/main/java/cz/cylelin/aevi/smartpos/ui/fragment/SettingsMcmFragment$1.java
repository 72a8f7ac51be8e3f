/*
 * Enables or disables the MCM input fields, opposite to the activation checkbox's current state,
 * whenever the checkbox changes.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SettingsMcmFragment$1 implements Preference.OnPreferenceChangeListener {
    final SettingsMcmFragment fragment;

    SettingsMcmFragment$1(SettingsMcmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The listener runs before the new state is stored, so a checked box here is being cleared
        // and the fields turn off.
        if (((CheckBoxPreference) preference).isChecked()) {
            SettingsMcmFragment.setFieldsEnabled(this.fragment, false);
        } else {
            SettingsMcmFragment.setFieldsEnabled(this.fragment, true);
        }
        return true;
    }
}
