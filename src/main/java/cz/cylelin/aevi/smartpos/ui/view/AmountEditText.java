/*
 * Keeps an amount field in step with a DecimalFormat. Text typed with that format's separators is
 * turned into a plain string with '.' as the decimal mark, and both the validator and BigDecimal
 * parsing read that string. The view registers itself as its own TextWatcher, so every edit runs
 * afterTextChanged, which sets the error first and then reports the parsed amount. Edits made by
 * setAmount run it too. Set the format before calling setAmount, since each conversion reads the
 * current format.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * EditText for an amount written in the format set by setNumberFormat. After each edit the
 * validator's message is shown as the field's error and the new amount goes to the listener.
 */
public class AmountEditText extends EditText implements TextWatcher {

	/**
	 * Checks the text of the field, given with '.' as decimal separator.
	 */
	public interface Validator {

		/**
		 * @return the message to show, or null when the text is valid
		 */
		CharSequence validate(AmountEditText editText, CharSequence text);
	}

	public interface NewAmountListener {

		/**
		 * @param amount the amount in the field, null when it holds none
		 */
		void onNewAmount(BigDecimal amount);
	}

	/**
	 * Starts as the default locale's format, so separators follow the device locale until
	 * setNumberFormat replaces it.
	 */
	private DecimalFormat numberFormat = new DecimalFormat();

	private Validator validator;

	private NewAmountListener newAmountListener;

	public AmountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Watching its own text means programmatic setText calls, including setAmount, also reach
		// the validator and the listener.
		addTextChangedListener(this);
	}

	public void setNumberFormat(DecimalFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	public char getDecimalSeparator() {
		return numberFormat.getDecimalFormatSymbols().getDecimalSeparator();
	}

	/**
	 * The text without grouping separators and with '.' as decimal separator, e.g. "1 234,5" gives
	 * "1234.5".
	 */
	public CharSequence getUsLocaleText() {
		String grouping = String.valueOf(numberFormat.getDecimalFormatSymbols().getGroupingSeparator());
		// Grouping marks are removed first, so only the decimal mark is left to become '.'. trim
		// drops whitespace at the ends only.
		return getText().toString().replace(grouping, "").replace(getDecimalSeparator(), '.').trim();
	}

	/**
	 * @return the amount in the field, null when it is empty or not a number
	 */
	public BigDecimal getAmount() {
		try {
			// Empty text or malformed text, e.g. "" or "1.2.3", makes the BigDecimal constructor
			// throw NumberFormatException, which becomes null.
			return new BigDecimal(getUsLocaleText().toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Writes the amount in the number format; null empties the field.
	 */
	public void setAmount(BigDecimal amount) {
		setText(amount == null ? "" : numberFormat.format(amount));
		// Puts the cursor after the written text so that further typing appends to it.
		setSelection(length());
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public void setNewAmountListener(NewAmountListener newAmountListener) {
		this.newAmountListener = newAmountListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (validator != null) {
			// A null message clears an error shown earlier, so a corrected field loses its error
			// mark.
			setError(validator.validate(this, getUsLocaleText()));
		}
		if (newAmountListener != null) {
			newAmountListener.onNewAmount(getAmount());
		}
	}
}
