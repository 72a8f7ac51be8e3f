/*
 * Connects the terminal flow to an MP10 device through MP10Service, on top of
 * BaseForwardedAdapter. The adapter registers itself as the service's observer when constructed.
 * deliverMessage puts messages into the service's queue and pollReceivedMessage takes them back
 * out. Sending, activation and connection state are all answered by the service.
 */
package cz.cylelin.smartpos.service.adapter;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.service.MP10Service;
import cz.cylelin.smartpos.task.PmgHostSender;
import cz.cylelin.smartpos.util.LogUtils;

public class MP10Adapter extends BaseForwardedAdapter {

    private final String logTag = MP10Adapter.class.getSimpleName() + "__";

    private final MP10Service service;

    public MP10Adapter(PmgHostSender pmgHostSender, MP10Service service) {
        super(pmgHostSender);

        if ( service == null ) {
            throw new IllegalArgumentException("service == null");
        }

        this.service = service;
        this.service.addObserver(this);
    }

    @Override
    protected void deliverMessage(ReceivedMessage rawMsg) {
        service.enqueueMessage(rawMsg);
    }

    @Override
    public boolean activateDevice(ActivateDeviceRequest deviceRequest, ExternalDevicesEnum deviceToActivate) {
        return service.connect(deviceRequest.device, deviceToActivate);
    }

    @Override
    public boolean sendData(byte[] dataBuffer, int[] actualWritten) {
        return service.send(dataBuffer, actualWritten);
    }

    @Override
    protected ReceivedMessage pollReceivedMessage() {
        return service.pollMessage();
    }

    @Override
    public void clearMessages() {
        service.clearMessages();
    }

    @Override
    public boolean isConnected() {
        // True when the service's queue is empty, so queued messages make it report false.
        return service.isQueueEmpty();
    }

    @Override
    public boolean isActive() {
        boolean connected = service.isConnected();

        if ( !connected ) {
            LogUtils.warn(logTag, "MP10 is not connected");
        }

        return connected;
    }

    @Override
    public void disconnect() {
        // Stops observing the service, then destroys it and marks it stopped, and only then lets
        // the base class run its own disconnect.
        service.removeObserver(this);
        service.destroy();
        service.markStopped();

        super.disconnect();
    }

    @Override
    public boolean isBusy() {
        // Never reports busy, unlike the two iCMP adapters.
        return false;
    }

    @Override
    public void onServiceReady() {

    }

    @Override
    public void close() {

    }

    @Override
    public String toString() {
        return logTag + " with [" + service + "]";
    }
}
