/*
 * Immutable UI event carrying a device and whether it is connected; both fields are fixed at
 * construction.
 */
package cz.cylelin.smartpos.service;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.UiEvent;

class TerminalStateChanged
        implements UiEvent {

    public final ExternalDevicesEnum device;
    public final boolean connected;


    public TerminalStateChanged(ExternalDevicesEnum device, boolean connected) {
        this.device = device;
        this.connected = connected;
    }
}
