/*
 * Validates a host setting while its edit dialog is open: empty or whitespace-only input puts an
 * error on the field and disables the dialog's OK button, while any other input clears the error
 * and enables it. The constructor registers the watcher on the preference's EditText, so creating
 * an instance is enough to activate it.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import cz.cylelin.aevi.smartpos.util.StringUtils;

public class HostInputTextWatcher implements TextWatcher {

	protected final EditTextPreference preference;

	public HostInputTextWatcher(EditTextPreference preference) {
		super();
		this.preference = preference;

		preference.getEditText().addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String text = s.toString().trim();
		final boolean empty = StringUtils.isEmpty((CharSequence) text);
		if (empty) {
			preference.getEditText().setError("Cannot be null or empty");
		} else {
			preference.getEditText().setError(null);
		}
		updateOkButtonState(empty);
	}

	private void updateOkButtonState(final boolean empty) {
		// The dialog may be null when it is not showing; then only the error text changes.
		final AlertDialog d = (AlertDialog) preference.getDialog();
		if (d != null) {
			final Button okBtn = d.getButton(Dialog.BUTTON_POSITIVE);
			if (okBtn != null) {
				okBtn.setEnabled(!empty);
			}
		}
	}
}
