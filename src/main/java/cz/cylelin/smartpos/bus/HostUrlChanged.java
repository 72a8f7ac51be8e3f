/*
 * Immutable event carrying the primary address, an optional backup address, the TLS flag and the
 * host environment. The four-argument constructor chains to the full one with no backup.
 */
package cz.cylelin.smartpos.bus;

import cz.cylelin.smartpos.PmgHostEnvironmentType;

/**
 * Posted when the payment host's address settings change; the backup address may be null.
 */
public class HostUrlChanged {

    public final String primaryIp;
    public final int primaryPort;
    public final String backupIp;
    public final int backupPort;
    public final boolean tls;
    public final PmgHostEnvironmentType environment;

    public HostUrlChanged(String primaryIp, int primaryPort, boolean tls, PmgHostEnvironmentType environment) {
        // Without a backup, backupIp is null and backupPort is 0, so backupIp, not the port, tells
        // whether a backup exists.
        this(primaryIp, primaryPort, null, 0, tls, environment);
    }

    public HostUrlChanged(String primaryIp, int primaryPort, String backupIp, int backupPort, boolean tls, PmgHostEnvironmentType environment) {
        this.primaryIp = primaryIp;
        this.primaryPort = primaryPort;
        this.backupIp = backupIp;
        this.backupPort = backupPort;
        this.tls = tls;
        this.environment = environment;
    }

}
