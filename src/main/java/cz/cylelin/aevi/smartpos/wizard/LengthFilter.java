/*
 * Wraps the platform length filter to cap input at maxLength, and on every filter call tells a
 * listener whether the edit was refused or accepted.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Length filter is simple interceptor for {@link android.text.InputFilter.LengthFilter} which calls callback in
 * listener.
 */
class LengthFilter implements InputFilter
{
	private final InputFilter.LengthFilter lengthFilter;

	private final InputLengthListener listener;

	private final int maxLength;

	private final EditText editText;

	interface InputLengthListener
	{
		void onInputLimitReached( EditText view, int length );

		void onInputChanged( EditText view );
	}

	public LengthFilter( InputLengthListener listener, EditText view, int length )
	{
		this.listener = listener;
		this.editText = view;
		this.maxLength = length;
		this.lengthFilter = new InputFilter.LengthFilter( length );
	}

	@Override
	public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
	{
		final CharSequence result = lengthFilter.filter( source, start, end, dest, dstart, dend );

		// The platform filter returns an empty string when no character fits, null to accept the
		// edit, or a shortened part; a shortened part still counts as a change.
		if ( result != null && result.length() == 0 )
		{
			listener.onInputLimitReached( editText, maxLength );
		}
		else
		{
			listener.onInputChanged( editText );
		}

		return result;
	}

}
