/*
 * List preference whose selection dialog can be opened on demand through the protected showDialog.
 */
package cz.cylelin.aevi.smartpos.ui.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Allows to reopen the dialog from code.
 */
public class BluetoothDevicePreference extends ListPreference {

	public BluetoothDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BluetoothDevicePreference(Context context) {
		super(context);
	}

	public void openDialog() {
		// A null state means the dialog opens fresh, with nothing restored from saved state.
		super.showDialog(null);
	}
}
