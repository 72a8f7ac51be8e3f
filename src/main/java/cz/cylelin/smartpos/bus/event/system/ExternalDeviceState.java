/*
 * UI bus event reporting that an external device moved into a new state.
 */
package cz.cylelin.smartpos.bus.event.system;

import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.UiEvent;

public class ExternalDeviceState implements UiEvent {

    public ExternalDevicesEnum device;

    public ExternalDeviceStateEnum state;

    public ExternalDeviceState(ExternalDevicesEnum device, ExternalDeviceStateEnum state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public String toString() {
        // Gives e.g. ExternalDeviceState{externalDevice X is now Y}, with both enums printed
        // through their own toString.
        return "ExternalDeviceState{" +
                "externalDevice " +
                device + " is now " + state +
                '}';
    }
}
