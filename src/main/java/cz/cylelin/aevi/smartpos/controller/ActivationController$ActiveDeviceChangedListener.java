/*
 * Preference listener that keeps the activation model's current device in step with the stored
 * activated device address. It reacts only to the key prefIcmpActivatedDeviceAddress and ignores
 * every other change.
 */
package cz.cylelin.aevi.smartpos.controller;

import android.content.SharedPreferences;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;

class ActivationController$ActiveDeviceChangedListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        final ActivationController controller;

        ActivationController$ActiveDeviceChangedListener(ActivationController controller) {
            this.controller = controller;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("prefIcmpActivatedDeviceAddress".equals(key)) {
                // The new address is read through SettingsHelper, not from the sharedPreferences
                // argument.
                controller.model.setCurrentDevice(SettingsHelper.getInstance().getIcmpActivatedDeviceAddress());
            }
        }
    }
