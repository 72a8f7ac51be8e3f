package cz.cylelin.aevi.smartpos.util;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;

import java.util.Calendar;

/**
 * Remembers the last update of the card terminal and tells whether it still holds.
 */
public class EFTUpdateUtils {

    private static EFTUpdateUtils instance;

    public static EFTUpdateUtils getInstance() {
        if (instance == null) {
            instance = new EFTUpdateUtils();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return SmartPosApp.getInstance().getPreferences();
    }

    /**
     * Records an update of the terminal with this address, now.
     */
    public void setLastUpdate(String deviceAddress) {
        getPreferences().edit()
                .putLong("prefEftLastUpdateDate", System.currentTimeMillis())
                .putString("prefEftLastUpdateTerminal", deviceAddress)
                .apply();
    }

    /**
     * Time of the last update of this terminal, or -1 when the last update was of another one or
     * there was none.
     */
    private long getLastUpdate(String deviceAddress) {
        SharedPreferences preferences = getPreferences();
        String lastTerminal = preferences.getString("prefEftLastUpdateTerminal", null);
        if (lastTerminal == null || !lastTerminal.equals(deviceAddress)) {
            return -1;
        }
        return preferences.getLong("prefEftLastUpdateDate", -1);
    }

    /**
     * True when this terminal was updated today.
     */
    public boolean isUpdatedToday(String deviceAddress) {
        long lastUpdate = getLastUpdate(deviceAddress);
        if (lastUpdate < 0) {
            return false;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastUpdate);
        Calendar now = Calendar.getInstance();
        return last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True while the last update of this terminal is younger than the profile's update check
     * interval (in hours).
     */
    public boolean isUpdateValid(String deviceAddress) {
        long lastUpdate = getLastUpdate(deviceAddress);
        if (lastUpdate < 0) {
            return false;
        }
        long interval = SmartPosApp.getProfile().eftUpdateCheckInterval * DateUtils.HOUR_IN_MILLIS;
        return System.currentTimeMillis() - lastUpdate < interval;
    }
}
