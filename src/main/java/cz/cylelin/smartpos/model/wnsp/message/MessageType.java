/*
 * Enumerates the message kinds, each with a fixed integer code that getCode returns and
 * WnspMessage.toString prints in hex.
 */
package cz.cylelin.smartpos.model.wnsp.message;

public enum MessageType {
    ACK(0x06),
    NAK(0x15),
    SYN(0x16),
    CONNECT(0x43),
    DISCONNECT(0x44),
    MESSAGE(0x4D),
    RESPONSE(0x52),
    ELECTRONIC_TICKET(0x54),
    SYSTEM_REQUEST(0x53),
    SYSTEM_RESPONSE(0x56),
    DATABLOCK(0x42),
    LOGDATA(0x4c),
    TRANSACTION_REQ(0x74),
    TRANSACTION_RES(0x63),
    EVENT_REQ(0x65),
    EVENT_RES(0x68),
    KEEP_ALIVE(0x41),
    PUSH(0x70),
    ARTEMA_COMMAND(0x61),
    ARTEMA_COMMAND_RESP(0x72);

    int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return (code);
    }

}
