/*
 * Contract for a terminal link. It sends raw bytes, receives messages for a given
 * TerminalAsyncTask, and tracks registered tasks. It also reports connection, activity and busy
 * state, activates an external device, and disconnects or closes the link.
 */
package cz.cylelin.smartpos.service;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.task.TerminalAsyncTask;

public interface TerminalCommunication {

    boolean sendData(byte[] data, int[] bytesWritten);

    ReceivedMessage receiveMessage(TerminalAsyncTask task);

    void clearMessages();

    void unregisterTask(TerminalAsyncTask task);

    boolean isConnected();

    boolean isActive();

    void disconnect();

    boolean isBusy();

    void onServiceReady();

    boolean activateDevice(ActivateDeviceRequest request, ExternalDevicesEnum externalDevicesEnum);

    void registerTask(TerminalAsyncTask task);

    void close();
}
