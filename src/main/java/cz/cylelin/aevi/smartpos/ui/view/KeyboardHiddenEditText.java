/*
 * An edit text that reports each back key event to an optional listener before the input method
 * handles the key.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardHiddenEditText extends EditText {

	private KeyboardHiddenEditText$OnKeyboardDismissedListener dismissListener;

	public KeyboardHiddenEditText(Context context) {
		super(context);
	}

	public KeyboardHiddenEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardHiddenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Both the press and the release of back arrive here, so a listener may be called twice
		// for one press. The event still goes on to super, so the listener cannot consume it.
		if (keyCode == KeyEvent.KEYCODE_BACK && dismissListener != null) {
			dismissListener.onDismissed(this, keyCode, event);
		}

		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnKeyboardDismissedListener(KeyboardHiddenEditText$OnKeyboardDismissedListener listener) {
		this.dismissListener = listener;
	}
}
