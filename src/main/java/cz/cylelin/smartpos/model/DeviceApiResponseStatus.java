package cz.cylelin.smartpos.model;

/**
 * Result status returned by the device API.
 */
public enum DeviceApiResponseStatus {
    /**
     * Result OK
     */
    OK("OK"),
    /**
     * Result FAIL
     */
    FAIL("FAIL"),
    /**
     * Empty status.
     */
    NONE("");

    private final String text;

    DeviceApiResponseStatus(String text) {
        this.text = text;
    }

    /**
     * Finds an existing response status for string code
     * @param statusCode code e.g. OK
     * @return instance of enumeration
     */
    public static DeviceApiResponseStatus fromStatusCode(String statusCode) {
        // Matching is exact and case-sensitive: "ok" does not match OK. An empty string maps to
        // NONE.
        for (DeviceApiResponseStatus value : values()) {
            if (value.text.equals(statusCode)) {
                return value;
            }
        }
        // A null status code also ends here, because no text equals null.
        throw new IllegalArgumentException("No BlockRequestResponseStatus with status code '" + statusCode + "'");
    }
}
