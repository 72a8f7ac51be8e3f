/*
 * Exposes terminal-link settings: static flags and host endpoints captured once from the profile
 * and resources at class load, plus two methods that read SettingsHelper on every call and so
 * reflect current settings.
 */
package cz.cylelin.aevi.smartpos.core;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ConstantsEFT {

    /**
     * Copied from the profile's close-batch-check flag.
     */
    public static final boolean offlineEnabled = SmartPosApp.getProfile().eftCloseBatchCheckEnabled;

    /**
     * Copied from the profile's update-check flag.
     */
    public static final boolean autoConnect = SmartPosApp.getProfile().eftUpdateCheckEnabled;
    public static final int maxRetries = SmartPosApp.getProfile().maxRetries; // max number of transaction retries

    public static final String hostAddress = SmartPosApp.getAppContext().getString(R.string.default_host_address);

    public static final String hostPort = SmartPosApp.getAppContext().getString(R.string.default_host_port);

    public static final String backupHostAddress = SmartPosApp.getAppContext().getString(R.string.default_host_backup_address);

    public static final String backupHostPort = SmartPosApp.getAppContext().getString(R.string.default_host_backup_port);

    public static final boolean hostSsl = SmartPosApp.getAppContext().getResources().getBoolean(R.bool.default_host_ssl);

    /**
     * Returns the close-batch notify interval setting, read fresh each call.
     */
    public static int getConnectionTimeout() {
        return SettingsHelper.getInstance().getCloseBatchNotifyInterval();
    }

    /**
     * Both conditions must hold; DashboardController uses this result to choose its column count
     * and whether the card menu section is built.
     */
    public static boolean isConnectionConfigured() {
        return SettingsHelper.getInstance().isCardsActivated() && SettingsHelper.getInstance().isIcmpEnabled();
    }

}
