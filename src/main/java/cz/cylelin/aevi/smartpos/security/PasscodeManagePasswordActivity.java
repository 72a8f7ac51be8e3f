/*
 * onPinComplete receives each complete keypad entry. In removal mode it checks the entry against
 * the lock and clears all codes. In setting mode it keeps the first entry in newPassCode, asks for
 * it again, and stores it only when both entries match.
 */
package cz.cylelin.aevi.smartpos.security;

import android.os.Bundle;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Keypad that sets the passcode (entered twice) or, given the current passcode, removes it. The
 * extra "type" chooses between the two.
 */
public class PasscodeManagePasswordActivity extends AbstractPassCodeKeyboardActivity {

    public static final String EXTRA_TYPE = "type";

    public static final int ENABLE_PASSLOCK = 0;

    public static final int DISABLE_PASSLOCK = 1;

    private int type;

    private CharSequence firstMessage;

    /**
     * The first entry of a new passcode, waiting to be confirmed.
     */
    private String newPassCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the activity sets a new passcode.
        type = getIntent().getIntExtra(EXTRA_TYPE, ENABLE_PASSLOCK);
        // Read after super.onCreate has set up topMessageView. It is kept so the first prompt can
        // be restored when the confirmation fails.
        firstMessage = topMessageView.getText();
    }

    @Override
    protected void onPinComplete() {
        AbstractAppLock appLock = AppLockManager.getInstance().getAppLock();
        String passCode = getPassCode();
        if (type == DISABLE_PASSLOCK) {
            if (appLock.checkPassCode(passCode)) {
                // Storing an empty array turns the lock off.
                appLock.setPassCodes(new String[0]);
                setResult(RESULT_OK);
                finish();
            } else {
                refuse();
            }
        } else if (newPassCode == null) {
            newPassCode = passCode;
            topMessageView.setText(R.string.passcode_reenter);
            clearPassCode();
        } else if (newPassCode.equals(passCode)) {
            appLock.setPassCodes(new String[] {passCode});
            setResult(RESULT_OK);
            finish();
        } else {
            // the two entries differ, so the new passcode is asked for again
            newPassCode = null;
            topMessageView.setText(firstMessage);
            refuse();
        }
    }

    private void refuse() {
        shakePinLayout();
        clearPassCode();
    }
}
