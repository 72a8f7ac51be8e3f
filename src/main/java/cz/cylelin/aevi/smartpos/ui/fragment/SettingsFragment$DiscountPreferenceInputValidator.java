/*
 * Checks the default-discount text of an EditTextPreference as a whole number from 0 to 99, and
 * strips a leading zero while the user types. validate reports each rejected value by throwing
 * InvalidException with a localized message taken from the owning settings fragment.
 * afterTextChanged either rewrites the field or passes the text on to the base class.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.preference.EditTextPreference;
import android.text.Editable;

import cz.cylelin.aevi.smartpos.helpers.PreferenceInputValidator;
import cz.cylelin.aevi.smartpos.helpers.PreferenceInputValidator.InvalidException;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

class SettingsFragment$DiscountPreferenceInputValidator extends PreferenceInputValidator {
		
	final SettingsFragment settingsFragment;
	
	public SettingsFragment$DiscountPreferenceInputValidator(SettingsFragment sf, EditTextPreference discountPreference) {
		super(discountPreference);
		this.settingsFragment = sf;
	}

	@Override
	public void validate(CharSequence value) throws PreferenceInputValidator.InvalidException {
		// An empty value gets the same "unknown" warning as text that does not parse.
		if (StringUtils.isEmpty(value)) {
			throw new PreferenceInputValidator.InvalidException(settingsFragment.getString(R.string.settings_discount_warning_unknown));
		} else {
			try {
				// parseInt accepts a sign, so "-5" parses and reaches the low warning, while "5.5"
				// or a value beyond int range throws NumberFormatException and falls to the
				// unknown warning.
				int intvalue = Integer.parseInt(value.toString());
				if (intvalue < 0) {
					throw new PreferenceInputValidator.InvalidException(settingsFragment.getString(R.string.settings_discount_warning_low));
				} 
				// Upper bound is inclusive at 99; for example 100 gets the high warning.
				if (intvalue > 99) {
					throw new PreferenceInputValidator.InvalidException(settingsFragment.getString(R.string.settings_discount_warning_high));
				}
			} catch (NumberFormatException exc) {
				throw new PreferenceInputValidator.InvalidException(settingsFragment.getString(R.string.settings_discount_warning_unknown));
			}
		}
	}
	
	
	
	@Override
	public void afterTextChanged(Editable s) {
		String stringSafe = StringUtils.toStringSafe(s, false);
		// "05" becomes "5", while a lone "0" is kept; one pass drops only one zero, so "005"
		// becomes "05".
		if (stringSafe.startsWith("0") && stringSafe.length() > 1) {
			//remove leading 0
			editText.setText(stringSafe.substring(1));
			// setText leaves the cursor elsewhere, so it is moved back to the end of the new text.
			editText.setSelection(editText.getText().length());
		} else {
			super.afterTextChanged(s);
		}

	}
	
}
