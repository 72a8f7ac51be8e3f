/*
 * Handles external device state events before they are posted on the app bus. The static create
 * maps a device type to a handler, and notifyStateChanged runs that handler's handleStateChanged.
 * The event is posted only when the handler returns true, and both handlers shown always do. The
 * static state field is shared across all handlers and is written only by the ICMP handler.
 */
package cz.cylelin.smartpos.service;

import android.content.Context;

import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.service.adapter.TerminalFactory;
import cz.cylelin.smartpos.util.LogUtils;

public abstract class DeviceStateChanged {
    /**
     * Static, so every handler instance reads and writes the same value.
     */
    public static ExternalDeviceStateEnum state;

    /**
     * A null device returns null, and an unlisted device throws IllegalArgumentException; MP10 and
     * MP200 share one handler.
     */
    static DeviceStateChanged create(ExternalDevicesEnum device) {
        if (device != null) {
            switch (device) {
                case ICMP:
                    return new IcmpDeviceStateChanged();
                case MP10:
                case MP200:
                    return new Mp10DeviceStateChanged();
                default:
                    throw new IllegalArgumentException("Unknown device type '" + device + "'");
            }

        }
        return null;
    }

    /**
     * Final, so subclasses can choose whether to post but cannot change how the event is posted.
     */
    public final void notifyStateChanged(Context context, TerminalTransactionService.ServiceConnection serviceConnection, ExternalDeviceState busEvent, TerminalCommunication terminalCommunication) {
        if (handleStateChanged(context, serviceConnection, busEvent, terminalCommunication)) {
            SmartPosBus.getBus().post(busEvent);
        }
    }

    protected abstract boolean handleStateChanged(Context context, TerminalTransactionService.ServiceConnection value, ExternalDeviceState externalDeviceState, TerminalCommunication terminalCommunication);

    static class IcmpDeviceStateChanged extends DeviceStateChanged {
        private static final String logTag = LogUtils.getTag(IcmpDeviceStateChanged.class);

        @Override
        protected boolean handleStateChanged(Context context, TerminalTransactionService.ServiceConnection serviceConnection, ExternalDeviceState busEvent, TerminalCommunication terminalCommunication) {
            // The stored state is updated before the recovery check, even when recovery is not
            // needed.
            state = busEvent.state;
            // This rebuilds a missing terminal link from the saved component name and binder. It
            // runs only when no link exists, a connection exists, and the connection has a
            // component name.
            if ((terminalCommunication == null) && (serviceConnection != null) && (serviceConnection.componentName != null)) {
                LogUtils.warn(logTag, "iCMP is connected but terminalCommunication is null. But we have serviceConnection available.");
                TerminalFactory.onDirectServiceConnected(context, serviceConnection.componentName, serviceConnection.binder);
            }
            return true;
        }
    }

    /**
     * Does nothing except allow the event to be posted.
     */
    static class Mp10DeviceStateChanged extends DeviceStateChanged {
        @Override
        protected boolean handleStateChanged(Context context, TerminalTransactionService.ServiceConnection serviceConnection, ExternalDeviceState busEvent, TerminalCommunication terminalCommunication) {
            return true;
        }
    }
}
