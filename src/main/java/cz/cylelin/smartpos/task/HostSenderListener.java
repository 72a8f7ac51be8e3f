/*
 * Callback that receives a byte array together with an int byte count.
 */
package cz.cylelin.smartpos.task;

public interface HostSenderListener {

    void onBytesReceived(byte[] bytes, int intBytes);

}
