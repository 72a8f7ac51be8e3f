/*
 * Sorts message-type codes for forwarding checks, spotting NAK packets and testing for ACK or NAK.
 */
package cz.cylelin.smartpos.util.wnsp;

import cz.cylelin.smartpos.model.wnsp.message.MessageType;

import java.util.Arrays;

/**
 * WNSP forwarding utilities
 */
public class WnspForwardUtils {

    /**
     * The codes of message types that count as forwarded; a type is forwarded only if its code is
     * in this array.
     */
    private static final int[] forwardTypes = {
            MessageType.CONNECT.getCode(),
            MessageType.DISCONNECT.getCode(),
            MessageType.MESSAGE.getCode(),
            MessageType.RESPONSE.getCode(),
            MessageType.LOGDATA.getCode(),
            MessageType.DATABLOCK.getCode(),
            MessageType.SYSTEM_REQUEST.getCode(),
            MessageType.SYSTEM_RESPONSE.getCode(),
            MessageType.ARTEMA_COMMAND.getCode(),
            MessageType.ARTEMA_COMMAND_RESP.getCode(),
            MessageType.PUSH.getCode(),
            MessageType.SYN.getCode()
    };

    static {
        // Arrays.binarySearch needs ascending order, so the codes are sorted once when the class
        // loads.
        Arrays.sort(forwardTypes);
    }

    /**
     * Check for forward type
     * @param type type
     * @return type is forwarding
     */
    public static boolean isForwardType(byte type) {
        // The byte is widened to int and looked up; any non-negative index means it is present.
        return Arrays.binarySearch(forwardTypes, type) >= 0;
    }

    public static boolean isNak(byte[] packet) {
        // A packet counts as NAK only when its type is NAK and it is exactly 6 bytes long.
        return WnspUtils.getMessageType(packet) == MessageType.NAK.getCode()
                && packet.length == 6;
    }


    public static boolean isAckOrNak(byte type) {
        return type == MessageType.ACK.getCode() || type == MessageType.NAK.getCode();
    }


}
