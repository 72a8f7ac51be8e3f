/*
 * Turns each frame received from a directly attached terminal into a WnspMessage with no
 * forwarding. handleResult passes the buffer and count through WnspUtils.trimToLength and
 * stripFrame and builds the message with WnspFactory. The two bus handlers relay device-state and
 * confirmation events to TerminalAsyncTask.
 */
package cz.cylelin.smartpos.task;

import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.bus.event.device.Confirmation;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.service.TerminalCommunication;
import cz.cylelin.smartpos.util.wnsp.WnspFactory;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

public class DirectTerminalAsyncTask extends TerminalAsyncTask<TerminalCommunication> {

    public DirectTerminalAsyncTask(final TerminalCommunication ctrl) {
        super(ctrl);
    }

    @Override
    protected WnspMessage handleResult(byte[] bytes, int intBytes) throws WnspException {
        byte[] data = WnspUtils.trimToLength(bytes, intBytes);
        return WnspFactory.createMessage(WnspUtils.stripFrame(data));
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
