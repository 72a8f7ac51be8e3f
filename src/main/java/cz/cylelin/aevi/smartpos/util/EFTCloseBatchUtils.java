/*
 * Stores the time and terminal address of the last close batch in the app's shared preferences. It
 * decides whether another close batch is due by asking TransactionsProvider for the first EFT
 * transaction after that time. The object itself holds no data; every call reads the preferences
 * anew.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;

import java.util.Date;

/**
 * Remembers the last close batch of the card terminal and tells when the next one is due.
 */
public class EFTCloseBatchUtils {

    private static EFTCloseBatchUtils instance;

    /**
     * Created on first call; since all state lives in the preferences, any instance would behave
     * the same.
     */
    public static EFTCloseBatchUtils getInstance() {
        if (instance == null) {
            instance = new EFTCloseBatchUtils();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return SmartPosApp.getInstance().getPreferences();
    }

    public void setLastCloseBatchDate() {
        // apply writes to disk in the background, but the new value is readable from the
        // preferences at once.
        getPreferences().edit().putLong("prefEftLastCloseBatchDate", System.currentTimeMillis()).apply();
    }

    /**
     * Address of the terminal the last close batch was done on.
     */
    public void setLastCloseBatchForTerminal(String deviceAddress) {
        getPreferences().edit().putString("prefEftLastCloseBatchTerminal", deviceAddress).apply();
    }

    /**
     * A close batch is due when the oldest card purchase since the last close batch is at least the
     * close batch notify interval (in hours) old.
     */
    public boolean needsCloseBatchNow() {
        // Without a stored time the default 0 means the start of the epoch, so every EFT
        // transaction on record counts.
        Date lastCloseBatch = new Date(getPreferences().getLong("prefEftLastCloseBatchDate", 0));
        Transaction firstEft = new TransactionsProvider(SmartPosApp.getAppContext()).getFirstEftAfter(lastCloseBatch);
        // No EFT transaction since the last close batch means nothing to close.
        if (firstEft == null) {
            return false;
        }
        // Hours to milliseconds, e.g. 24 gives 86,400,000; the long constant makes the product a
        // long.
        long interval = SettingsHelper.getInstance().getCloseBatchNotifyInterval() * DateUtils.HOUR_IN_MILLIS;
        // For example, a first EFT 25 hours old with a 24-hour interval is due. An age exactly
        // equal to the interval is also due.
        return System.currentTimeMillis() - firstEft.getDate().getTime() >= interval;
    }
}
