package cz.cylelin.aevi.smartpos.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Helper to manage state of a Device
 */
public class DeviceStateListenerHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String logTag = LogUtils.getTag(DeviceStateListenerHelper.class);
    /**
     * Lazily created singleton without synchronization; building it registers on the bus and for
     * preference changes.
     */
    private static DeviceStateListenerHelper instance;

    private ExternalDevicesEnum currentDevice;
    private ExternalDeviceState deviceState;

    private DeviceStateListenerHelper() {
        this.currentDevice = SettingsHelper.getInstance().getActivatedDeviceType();

        // Begins DISCONNECTED until a state event for this device arrives.
        this.deviceState = new ExternalDeviceState(currentDevice, ExternalDeviceStateEnum.DISCONNECTED);
        SmartPosBus.getBus().register(this);

        // register in order to be notified when preference of external device type changes
        PreferenceManager.getDefaultSharedPreferences(SmartPosApp.getAppContext()).registerOnSharedPreferenceChangeListener(this);
    }

    public static DeviceStateListenerHelper getInstance() {
        if (instance == null) {
            instance = new DeviceStateListenerHelper();
        }
        return instance;
    }

    /**
     * Sets the current device for which the state will be updated by the listener event
     */
    public void setCurrentDevice(ExternalDevicesEnum device) {
        LogUtils.debug(logTag, "Setting currentDevice to '" + device + "'");
        this.currentDevice = device;
        // Run after currentDevice is set so the DISCONNECTED state passes the device check below.
        this.onExternalDeviceState(new ExternalDeviceState(device, ExternalDeviceStateEnum.DISCONNECTED));
    }

    /**
     * Getter for the current device state
     */
    public ExternalDeviceState getDeviceState() {
        return deviceState;
    }

    @Subscribe
    public void onExternalDeviceState(ExternalDeviceState state) {
        // Events for other devices are dropped so the state always belongs to currentDevice.
        if (state.device == currentDevice) {
            deviceState = state;
        }
    }

    /**
     * This listener listens for change of external device type.
     * If external device type changes, both currentDevice and deviceState are set.
     * If state.device attribute is not equal to currentDevice, event is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("externalDeviceTypePref".equals(key)) {
            this.setCurrentDevice(SettingsHelper.getInstance().getActivatedDeviceType());
            // A device type change is reported as CONNECTED right after setCurrentDevice sets
            // DISCONNECTED, so CONNECTED is what remains.
            this.onExternalDeviceState(new ExternalDeviceState(currentDevice, ExternalDeviceStateEnum.CONNECTED));
        }
    }
}
