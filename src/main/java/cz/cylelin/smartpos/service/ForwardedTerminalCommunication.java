/*
 * Terminal link that can also forward raw bytes through a host sender once forwarding starts.
 */
package cz.cylelin.smartpos.service;

import cz.cylelin.smartpos.task.PmgHostSender;

public interface ForwardedTerminalCommunication
        extends TerminalCommunication {

    void setHostSender(PmgHostSender hostSender);

    boolean isForwarding();

    boolean forwardData(byte[] data);

    void startForwarding();
}
