/*
 * Callback that receives the edit text, key code and event of a back key.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.KeyEvent;

public abstract interface KeyboardHiddenEditText$OnKeyboardDismissedListener
{
  public abstract void onDismissed(KeyboardHiddenEditText editText, int keyCode, KeyEvent event);
}
