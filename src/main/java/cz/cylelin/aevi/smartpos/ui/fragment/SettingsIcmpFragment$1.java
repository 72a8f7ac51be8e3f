/*
 * Toggles the fragment's activation controls through SettingsIcmpFragment.setActivationEnabled
 * whenever the activation checkbox changes.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SettingsIcmpFragment$1 implements Preference.OnPreferenceChangeListener {
    final SettingsIcmpFragment fragment;

    SettingsIcmpFragment$1(SettingsIcmpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The listener runs before the new state is stored, so a checked box here is being cleared
        // and the controls go off; returning true lets the change persist.
        if (((CheckBoxPreference) preference).isChecked())
            SettingsIcmpFragment.setActivationEnabled(this.fragment, false);
        else
            SettingsIcmpFragment.setActivationEnabled(this.fragment, true);

        return true;
    }
}
