package cz.cylelin.smartpos.model;

/**
 * Enumeration of response codes of the device API.
 */
public enum DeviceApiResponseCode {
    SERVICE_BLOCKED(100),
    INVALID_VERSION(102),
    INVALID_REQUEST(120),
    SERVICE_UNAVAILABLE(500);

    private final int code;

    DeviceApiResponseCode(int code) {
        this.code = code;
    }

    /**
     * Finds an existing code for int value
     * @param code numeric according to {@link #code}
     * @return instance of enumeration
     */
    public static DeviceApiResponseCode fromCode(int code) {
        // Linear search over the four listed codes.
        for (DeviceApiResponseCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Any unlisted number throws, for example 200, so callers must expect
        // IllegalArgumentException for unknown server codes.
        throw new IllegalArgumentException("Cannot determine BlockRequestResponseCode from code " + code);
    }
}
