/*
 * Build variants, picked in Profile by ordinal from an integer resource.
 */
package cz.cylelin.aevi.smartpos.profile;

public enum BuildType {
    DEBUG,
    UAT_TEST,
    PRODUCTION
}
