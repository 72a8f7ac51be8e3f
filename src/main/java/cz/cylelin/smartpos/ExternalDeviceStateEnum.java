/*
 * Connection states of an external device, each paired with a numeric code.
 */
package cz.cylelin.smartpos;

public enum ExternalDeviceStateEnum {

    CONNECTED(0),
    DISCONNECTED(1);

    private final int code;

    private ExternalDeviceStateEnum(int code) {
        this.code = code;
    }

}
