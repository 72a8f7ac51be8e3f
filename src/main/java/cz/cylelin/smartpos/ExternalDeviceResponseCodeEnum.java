/*
 * Numeric response codes an external device can report, mapped back to constants by fromCode.
 */
package cz.cylelin.smartpos;

public enum ExternalDeviceResponseCodeEnum {

    LOW_BATTERY(20010),
    UNSUPPORTED_CURRENCY(20011),
    TECHNICAL_REVERSAL(10004);

    private final int code;

    private ExternalDeviceResponseCodeEnum(int code) {
        this.code = code;
    }

    /**
     * Linear scan over the values. An unlisted code such as 20012 yields null, which callers must
     * handle.
     */
    public static ExternalDeviceResponseCodeEnum fromCode(int code) {
        for (ExternalDeviceResponseCodeEnum externalDeviceResponseCodeEnum : ExternalDeviceResponseCodeEnum.values()) {
            if (code == externalDeviceResponseCodeEnum.code) {
                return externalDeviceResponseCodeEnum;
            }
        }
        return null;
    }


}
