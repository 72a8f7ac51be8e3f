/*
 * Delivers a loaded licence text to a WizardLicenceFragment on the handler's thread. Only what
 * code 5000 is acted on. Its obj must be an Object[] whose first element is the licence String,
 * which may be null, in the shape onDialogResult's varargs produce.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.smartpos.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Message handler for {@link WizardLicenceFragment}.
 */
class LicenceHandler extends Handler {

    private static final String TAG = LogUtils.getTag(LicenceHandler.class);

    /**
     * Weak, so queued messages do not keep a destroyed fragment in memory.
     */
    private final WeakReference<WizardLicenceFragment> fragmentRef;

    public LicenceHandler(WizardLicenceFragment target) {
        fragmentRef = new WeakReference<WizardLicenceFragment>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        WizardLicenceFragment targetFragment = fragmentRef.get();
        if (targetFragment == null) {
            // target fragment was already garbage collected, cannot process the message
            LogUtils.warn(TAG, "WizardEulaFragment was garbage collected. Cannot process message " + msg);
            return;
        }

        // Codes other than 5000 fall through the switch and are dropped.
        switch (msg.what) {
            case 5000: {
                Object[] array = (Object[]) msg.obj;
                String licence = (String) array[0];
                targetFragment.onLicenceLoaded(licence);
                break;
            }
        }
    }
}
