/*
 * Holds a primary and an optional backup host endpoint, and returns one of them when given a flag.
 * The convenience constructors build HostSenderUrl objects, so a blank address or a non-positive
 * port fails at construction. Asking for the backup when none exists throws instead of falling
 * back to the primary.
 */
package cz.cylelin.smartpos.model;

import cz.cylelin.smartpos.PmgHostEnvironmentType;

public class PmgHostSettings {
    private final HostSenderUrl primaryUrl;
    private final HostSenderUrl backupUrl;

    public PmgHostSettings(String primaryAddress, int primaryPort, String backupAddress, int backupPort, boolean tlsEnabled, PmgHostEnvironmentType environment) {
        this(new HostSenderUrl(primaryAddress, primaryPort, tlsEnabled, environment), new HostSenderUrl(backupAddress, backupPort, tlsEnabled, environment));
    }

    /**
     * This single-address form stores the same endpoint twice, so hasBackup() returns true and the
     * backup equals the primary.
     */
    public PmgHostSettings(String address, int port, boolean tlsEnabled, PmgHostEnvironmentType environmentType) {
        this(new HostSenderUrl(address, port, tlsEnabled, environmentType), new HostSenderUrl(address, port, tlsEnabled, environmentType));
    }

    /**
     * Only the first two URLs are used and any further ones are ignored; a null or empty array
     * throws.
     */
    public PmgHostSettings(HostSenderUrl... senderUrls) {
        if (senderUrls == null || senderUrls.length == 0) {
            throw new IllegalArgumentException("urls == null || urls.length == 0");
        }
        primaryUrl = senderUrls[0];
        // With a single URL there is no backup, and getSenderUrl(false) then throws
        // IllegalStateException.
        backupUrl = senderUrls.length > 1 ? senderUrls[1] : null;
    }

    public HostSenderUrl getSenderUrl(boolean primarySender) {
        if (primarySender) {
            return primaryUrl;
        }

        if (hasBackup()) {
            return backupUrl;
        }
        throw new IllegalStateException("No backup address available");
    }

    public boolean hasBackup() {
        return backupUrl != null;
    }

    @Override
    public String toString() {
        return "PmgHostSettings{" +
                "primaryUrl=" + primaryUrl +
                ", backupUrl=" + backupUrl +
                '}';
    }

    public static class HostSenderUrl {
        public final String address;
        public final int port;
        /**
         * Unlike the other fields, tls is not final and can be changed after construction.
         */
        public boolean tls;
        public final PmgHostEnvironmentType environment;

        public HostSenderUrl(String address, int port, boolean tls, PmgHostEnvironmentType environment) {
            // trim() makes a whitespace-only address such as "  " fail as well; environment is not
            // checked and may be null.
            if (address == null || address.trim().isEmpty()) {
                throw new IllegalArgumentException("address == null || address.trim().isEmpty()");
            }
            if (port <= 0) {
                throw new IllegalArgumentException("port <= 0");
            }
            this.address = address;
            this.port = port;
            this.tls = tls;
            this.environment = environment;
        }

        @Override
        public String toString() {
            return "HostSenderUrl{" +
                    "url='" + address + ':' + port + '\'' +
                    ' ' + (tls ? "with TLS" : "without TLS") +
                    ", environment=" + environment +
                    '}';
        }
    }
}
