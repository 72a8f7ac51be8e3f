/*
 * Handles the device preference of the ICMP settings screen. A click either asks the system to
 * enable Bluetooth or, through refreshActivationState, starts activation or shows device
 * selection, and a user pick is passed to the fragment's selectDevice. selectCurrentDevice
 * resolves the device from the activation model or from the stored address among bonded devices,
 * and showDevice reflects it in the three action preferences and in the list value. The
 * ignoreChanges flag is shared between showDevice and onPreferenceChange.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.Preference;

import cz.cylelin.aevi.smartpos.controller.ActivationController;
import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.model.BluetoothDevice;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Set;

class SettingsIcmpFragment$ActivateDeviceHelper implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    final SettingsIcmpFragment fragment;
    // Set while the device preference is updated from code, so the change is not treated as a user selection
    private boolean ignoreChanges;

    SettingsIcmpFragment$ActivateDeviceHelper(SettingsIcmpFragment fragment) {
        this.fragment = fragment;
        this.ignoreChanges = false;
    }

    /**
     * Returns true after starting activation when the controller already has activated devices;
     * otherwise it opens device selection and returns false, which onPreferenceClick takes as the
     * cue to dismiss the list dialog.
     */
    final boolean refreshActivationState() {
        if (this.fragment.dataFragment.activationController.hasActivatedDevices()) {
            this.fragment.startDeviceActivation();
            return true;
        }
        this.fragment.showDeviceSelection();
        return false;
    }

    public void selectCurrentDevice() {
        BluetoothDevice device = null;
        // With no device in the model, this falls back to the stored address and scans bonded
        // devices for a case-insensitive match; an empty address or no match leaves device null.
        if (this.fragment.dataFragment.activationModel.getCurrentDevice() == null) {
            String icmpDeviceAddress = SettingsHelper.getInstance().getIcmpActivatedDeviceAddress();
            if (!StringUtils.isEmpty((CharSequence) icmpDeviceAddress)) {
                Set<android.bluetooth.BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                for (android.bluetooth.BluetoothDevice d : devices) {
                    if (d.getAddress().equalsIgnoreCase(icmpDeviceAddress)) {
                        device = new BluetoothDevice(d);
                        break;
                    }
                }
            }
        } else {
            // A device already in the model also clears the terminal service's transaction-active
            // flag before it is shown.
            TerminalServiceManager.getInstance().setTransactionActive(false);
            device = this.fragment.dataFragment.activationModel.getCurrentDevice();
        }
        this.fragment.deviceHelper.showDevice(device);
    }

    public void showDevice(BluetoothDevice device) {
        // Actions are enabled only when a device is known and the activation checkbox is ticked; a
        // null device disables all three and leaves the list value and summary unchanged.
        boolean z = (device == null || !this.fragment.activateCheckBox.isChecked()) ? false : true;
        this.fragment.firstActionPreference.setEnabled(z);
        this.fragment.secondActionPreference.setEnabled(z);
        this.fragment.thirdActionPreference.setEnabled(z);
        if (device != null) {
            // The flag brackets the setValue call from code so that onPreferenceChange, if reached
            // meanwhile, does not treat it as a user pick.
            this.ignoreChanges = true;
            this.fragment.devicePreference.setValue(device.getAddress());
            this.ignoreChanges = false;
            updateDeviceSummary(device.getName());
        }
    }

    public void updateDeviceSummary(String deviceName) {
        this.fragment.preferenceScreenHelper.updateSummary(this.fragment.devicePreference, deviceName);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!this.ignoreChanges) {
            LogUtils.debug(SettingsIcmpFragment.TAG, "User selected terminal with MAC address " + newValue);
            this.fragment.selectDevice(newValue.toString());
        }
        // Returning false stops the preference from storing the picked value on its own; the shown
        // value is set from code, as in showDevice.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (ActivationController.isBluetoothDisabled()) {
            // The dialog is hidden rather than dismissed while the system Bluetooth-enable request
            // runs under request code 2.
            this.fragment.devicePreference.getDialog().hide();
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            this.fragment.startActivityForResult(intent, 2);
        } else if (!refreshActivationState()) {
            this.fragment.devicePreference.getDialog().dismiss();
        }
        return false;
    }
}
