/*
 * Decides for each frame from the terminal whether the app parses it or passes it to the host
 * through ForwardedTerminalCommunication.forwardData. Frames of a forward type go to the host, and
 * so do ACK and NAK frames while the terminal is forwarding. All other frames are deserialized
 * with WnspFactory. Device-state and confirmation bus events are relayed to TerminalAsyncTask.
 */
package cz.cylelin.smartpos.task;

import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.message.MessageType;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.service.ForwardedTerminalCommunication;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspFactory;
import cz.cylelin.smartpos.util.wnsp.WnspForwardUtils;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

/**
 * Terminal task that either parses a frame locally or forwards it unchanged to the host, returning
 * handledMessage in that case.
 */
public class ForwardedTerminalAsyncTask extends TerminalAsyncTask<ForwardedTerminalCommunication> {

    private static final String TAG = LogUtils.getPaddedTag(ForwardedTerminalAsyncTask.class);

    public ForwardedTerminalAsyncTask(ForwardedTerminalCommunication ctrl) {
        super(ctrl);
    }

    @Override
    protected WnspMessage handleResult(byte[] bytes, int intBytes) throws WnspException {
        byte[] data = WnspUtils.trimToLength(bytes, intBytes);

        WnspMessage msg = null;

        // Frames of length 0 or 1 are dropped with an error log, and handleResult returns null for
        // them.
        if (data.length > 1) {
            byte type = WnspUtils.getMessageType(data);

            boolean isHostMessage = WnspForwardUtils.isForwardType(type);
            boolean isAckNackMessage = WnspForwardUtils.isAckOrNak(type);

            // ACK and NAK go to the host only while getTerminal().isForwarding() is true;
            // otherwise they are parsed here like any local message.
            boolean forwardBecauseOfAckNack = isAckNackMessage && getTerminal().isForwarding();
            boolean doDeserialize = !isHostMessage && !forwardBecauseOfAckNack;

            if (doDeserialize) {
                LogUtils.debug(TAG, "==> Got message with type 0x" + Integer.toHexString(type) + ". Message will be deserialized");
                // A type of 0 is still deserialized; the warning only adds a hex dump of the frame
                // to the log.
                if (type == 0) {
                    LogUtils.warn(TAG, "The message has type 0x0. Message is " + WnspUtils.bytesToHex(data));
                }
                msg = WnspFactory.createMessage(WnspUtils.stripFrame(data));
            } else {
                if (isHostMessage) {
                    LogUtils.debug(TAG, "==> Got message with type 0x" + Integer.toHexString(type) + ". Message will be forwarded to Host");
                } else {
                    LogUtils.debug(TAG, "==> Got " + (type == MessageType.ACK.getCode() ? "ACK" : "Nack") + " and host is waiting for it \u2192 message will be forwarded to Host");
                }

                // A failed forward is only logged; the caller still receives handledMessage.
                boolean sendSuccessful = getTerminal().forwardData(data);
                if (!sendSuccessful) {
                    LogUtils.errorMessage(TAG, "Sending message of type '0x" + Integer.toHexString(type) + "' to host failed");
                }
                msg = handledMessage;
            }
        } else {
            LogUtils.errorMessage(TAG, "message.length <= 1 - ignoring this message.");
        }

        return msg;
    }

    @Subscribe
    public void onExternalDeviceState(ExternalDeviceState e) {
        super.onExternalDeviceState(e);
    }

    @Subscribe
    public void onIcmpConfirmResponse(Confirmation confirmation) {
        super.onConfirmation(confirmation);
    }


}
