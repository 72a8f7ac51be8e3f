/*
 * Talks to the iCMP through PclService's own send and receive calls, without a socket.
 * receiveMessage reads one chunk per call into a shared accumulator and returns a message only
 * when a chunk ends with ETX. isConnected and clearMessages inspect and empty that same
 * accumulator. receiveMessage and isConnected are synchronized on this adapter. Task registration,
 * bridge setup and close do nothing here.
 */
package cz.cylelin.smartpos.service.adapter;

import com.alnolix.pclservice.PclService;

import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.bus.event.device.ActivateDeviceRequest;
import cz.cylelin.smartpos.helper.IcmpDevice;
import cz.cylelin.smartpos.model.ReceivedMessage;
import cz.cylelin.smartpos.service.TerminalCommunication;
import cz.cylelin.smartpos.task.TerminalAsyncTask;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.io.ByteArrayOutputStream;

public class IcmpSendMessageAdapter implements TerminalCommunication {

    private static final String logTag = IcmpSendMessageAdapter.class.getSimpleName();

    /**
     * Holds the bytes of a message whose closing ETX has not yet arrived.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);

    public final PclService service;

    private final byte[] readBuffer = new byte[512];
    /**
     * One-element out parameter that service.receiveMessage fills with the chunk length.
     */
    private final int[] receivedLength = new int[1];

    public IcmpSendMessageAdapter(PclService service) {

        if ( service == null ) {
            throw new IllegalArgumentException("service == null");
        }

        this.service = service;
    }

    @Override
    public synchronized ReceivedMessage receiveMessage(TerminalAsyncTask caller) {
        if(service.receiveMessage(readBuffer, receivedLength)) {
            int len = receivedLength[0];

            if (len > 0) {
                // Only a chunk's last byte is tested. A 300-byte chunk without ETX returns null
                // and stays buffered; a following 40-byte chunk ending in ETX returns all 340
                // bytes together and resets the accumulator.
                buffer.write(readBuffer, 0, len);

                // ETX ends a message
                if(readBuffer[len-1] == WnspUtils.ETX) {
                    // we may have full message
                    byte[] envelope = buffer.toByteArray();
                    buffer.reset();
                    return new ReceivedMessage(envelope);
                }
            }
        }

        return null;
    }

    @Override
    public boolean activateDevice(ActivateDeviceRequest deviceRequest, ExternalDevicesEnum deviceToActivate) {
        return IcmpDevice.getInstance().activateCompanion(service, deviceRequest.device.getAddress());
    }

    @Override
    public boolean sendData(byte[] dataBuffer, int[] actualWritten) {
        return service.sendMessage(dataBuffer, actualWritten);
    }

    @Override
    public void registerTask(TerminalAsyncTask terminalTask) {

    }

    @Override
    public void clearMessages() {
        service.flushMessages();
        buffer.reset();
    }

    @Override
    public void unregisterTask(TerminalAsyncTask terminalTask) {

    }

    @Override
    public synchronized boolean isConnected() {
        // True while a partial message is buffered, false once it has been returned or cleared.
        return buffer.size() > 0;
    }

    @Override
    public boolean isActive() {
        boolean ok = false;

        byte[] status = new byte[1];

        // Any status other than 0x10, or a failed serverStatus call, makes this report false.
        if ( service.serverStatus(status) ) {
            LogUtils.debug(logTag, "Checking if iCMP is connected. " +
                    "iCMP serverStatus should be 0x10. It is "+ String.format("0x%02x", status[0]));

            // accept only '0x10'
            ok = status[0] == 0x10;

            if (!ok) {
                LogUtils.verbose(logTag, "PclService returned bad serverStatus. The problem occurred " +
                        "somewhere in the PCL native libs. This can be solved by restarting iCMP or this device.");
            }
        }

        return ok;
    }

    @Override
    public void disconnect() {
        // Disconnecting only flushes pending data; no connection is held here.
        clearMessages();
    }

    @Override
    public boolean isBusy() {
        return true;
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
