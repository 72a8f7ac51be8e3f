/*
 * Each environment carries a numeric code: SIMULATOR 0, UAT 1, PRODUCTION 2.
 */
package cz.cylelin.smartpos;

/**
 * PMG host environment types
 */
public enum PmgHostEnvironmentType {
    SIMULATOR(0),
    UAT(1),
    PRODUCTION(2);

    private final int code;

    private PmgHostEnvironmentType(int code) {
        this.code = code;
    }

}
