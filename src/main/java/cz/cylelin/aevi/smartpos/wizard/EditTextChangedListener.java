/*
 * Watches an EditText's text and reports whether it now differs from the value it started with;
 * the changed flag only makes the first edit log once.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.text.Editable;
import android.text.TextWatcher;

import cz.cylelin.smartpos.util.LogUtils;

/**
 * Simple listener class which can be used in EditText field to monitor its changes
 */
public class EditTextChangedListener implements TextWatcher
{
	private static final String TAG = LogUtils.getTag( EditTextChangedListener.class );

	private String currentValue;

	private boolean changed;

	private final String fieldName;

	private final String initialValue;

	public EditTextChangedListener( String initialValue, String fieldName )
	{
		this.fieldName = fieldName;
		this.initialValue = initialValue;
		this.currentValue = initialValue;
	}

	public boolean hasChanged()
	{
		// Compares the latest text with the initial one, so text that is edited and then restored
		// counts as unchanged.
		return !initialValue.equals( currentValue );
	}

	@Override
	public void afterTextChanged( Editable s )
	{
		if ( !changed )
		{
			LogUtils.verbose( TAG, "EditText '" + fieldName + "' changed its value" );
			changed = true;
		}
		// Updated after every edit, while the log line above fires only on the first.
		currentValue = s.toString();
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
		// do nothing
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
		// do nothing
	}
}
