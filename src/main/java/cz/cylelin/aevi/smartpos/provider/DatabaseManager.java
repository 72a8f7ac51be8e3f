/*
 * Gets the ORMLite DatabaseHelper through OpenHelperManager on first use and caches it in the
 * instance, so later calls on the same manager return that helper.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {
    private DatabaseHelper helper = null;

    public DatabaseHelper getDatabaseHelper(Context context) {
        if (helper == null) {
            helper =
                    OpenHelperManager.getHelper(context,
                            DatabaseHelper.class);
        }

        return helper;
    }
}
