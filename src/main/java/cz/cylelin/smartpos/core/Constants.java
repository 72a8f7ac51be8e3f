/*
 * Holds the mobile-payment timeout, which McmSettings reads as seconds (135 gives 135000 ms).
 */
package cz.cylelin.smartpos.core;

/**
 * Global constants for the application.
 *
 */
public final class Constants {

    public static final class Mcm {

        public static final Long timeout = 135L;
    }
}
