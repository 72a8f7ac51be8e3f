/*
 * Activates a companion payment device through the PclUtilities library and, on success, writes a
 * stored preference so the communication layer is determined again for the new device. One shared
 * IcmpDevice instance and one shared PclUtilities object are created lazily and reused.
 */
package cz.cylelin.smartpos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alnolix.pclutilities.PclUtilities;

import cz.cylelin.smartpos.util.LogUtils;

/**
 * Helper class to activate companion devices using iCMP.
 *
 */
public class IcmpDevice {

    private static final String TAG = IcmpDevice.class.getSimpleName();

    private static PclUtilities pclUtilities;

    private static IcmpDevice instance;

    /**
     * The PclUtilities object is built with the first context passed in; contexts passed on later
     * calls are ignored.
     */
    private PclUtilities getPclUtilities(Context context){
        if(pclUtilities==null){
            pclUtilities = new PclUtilities(context,context.getPackageName(),"pairing_addr.txt");
        }
        return pclUtilities;
    }

    public static IcmpDevice getInstance(){
        if(instance==null)
            instance = new IcmpDevice();
        return instance;
    }


    public boolean activateCompanion(Context context, String deviceId) {
        try {
            int result = getPclUtilities(context).ActivateCompanion(deviceId);
            // Only a zero result counts as success; any other value, or an exception from the
            // library, makes the method return false.
            if(result ==0){
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                // apply writes the empty string asynchronously, so it may not be on disk yet when
                // this method returns.
                sharedPreferences.edit().putString("__TTS_ICMP_active__","").apply();
                LogUtils.debug(TAG, "ActivateDeviceRequest for iCMP "+deviceId+" succeed. Removing ACTIVE_ICMP preference because the communication layer (socket/sendMessage) must be determined again for the new device.");

                return true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "An error occurred when activating companion " + deviceId, e);
        }
        return false;
    }

}
