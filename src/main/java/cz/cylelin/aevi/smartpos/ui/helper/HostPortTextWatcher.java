/*
 * Extends the host check for a port field: after the empty check passes, the exact text "0" is
 * flagged as an error.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.preference.EditTextPreference;
import android.text.Editable;

public class HostPortTextWatcher extends HostInputTextWatcher {

	public HostPortTextWatcher(EditTextPreference preference) {
		super(preference);
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Runs only when the parent left no error, so the empty-input message is never
		// overwritten.
		if (preference.getEditText().getError() == null) {
			if ("0".equals(s.toString())) {
				preference.getEditText().setError("Cannot be zero");
			} else {
				preference.getEditText().setError(null);
			}
		}
	}
}
