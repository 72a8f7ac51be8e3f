/*
 * Checks the keypad entry against the app lock. On success the keypad finishes and the locked
 * activity beneath shows again; otherwise the entry is shaken and cleared for another try.
 */
package cz.cylelin.aevi.smartpos.security;

/**
 * Keypad shown by the app lock over a listed activity. The right passcode unlocks the app and
 * closes the keypad; a wrong one shakes the fields and is refused.
 */
public class AppUnlockActivity extends AbstractPassCodeKeyboardActivity {

    @Override
    protected void onPinComplete() {
        if (AppLockManager.getInstance().getAppLock().unlock(getPassCode())) {
            finish();
        } else {
            shakePinLayout();
            clearPassCode();
        }
    }

    /**
     * The locked app is not entered without the passcode, so Back leaves it.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
