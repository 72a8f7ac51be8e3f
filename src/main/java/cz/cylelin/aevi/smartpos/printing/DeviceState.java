/*
 * Enumerates device connection states, each carrying a fixed integer code from 0 to 5 that getCode
 * returns.
 */
package cz.cylelin.aevi.smartpos.printing;

public enum DeviceState {
    DISCONNECTING(0),
    NO_DEVICE(1),
    SEARCHING(2),
    FOUND_LIST(3),
    CONNECTING(4),
    CONNECTED(5);

    private int code;

    DeviceState(int codeInInt) {
        code = codeInInt;
    }

    public int getCode() {
        return code;
    }

}
