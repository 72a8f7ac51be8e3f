package cz.cylelin.aevi.smartpos.ui.dialog;

import android.os.Message;

/**
 * Activities hosting these dialogs implement this to receive the action codes of button presses.
 */
public interface DialogButtonRouter {

    /**
     * Dispatches the action with optional parameters
     *
     * @param what   the action
     * @param params the parameters (optional)
     */
    void onDialogResult(int what, Object... params);

    /**
     * Dispatches the given message.
     *
     * @param message the message
     */
    void dispatchMessage(Message message);
}
