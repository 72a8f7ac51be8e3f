/*
 * Reads and writes measurement unit rows through the ORMLite DAO from DatabaseHelper, which seeds
 * three default units on a fresh database. Lookups by index and by text return the first matching
 * row or null. Write methods return the affected row count, or 0 on failure. The Provider methods
 * create and delete delegate to insertUnit and deleteUnit.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interface for measurement units.
 */
public class MeasurementUnitProvider implements Provider<MeasurementUnitItem, String> {

    private static final String TAG = LogUtils.getTag(MeasurementUnitProvider.class);

    /** DAO for measurement units */
    Dao<MeasurementUnitItem, String> dao;

    /**
     * If the DAO lookup fails, the error is only logged and dao stays null.
     */
    public MeasurementUnitProvider(Context context) {
        try {
            final DatabaseManager dbMgr = new DatabaseManager();
            dao = dbMgr.getDatabaseHelper(context).getMeasurementUnitItemDao();
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to create MeasurementUnitProvider instance", e);
        }
    }

    public int insertUnit(MeasurementUnitItem unitItem) {
        int ret = 0;

        try {
            ret = dao.create(unitItem);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to create " + unitItem, e);
        }

        return ret;
    }

    public int deleteUnit(MeasurementUnitItem item) {
        int ret = 0;
        try {
            ret = dao.delete(item);
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to delete MeasurementUnitItem " + item, e);
        }
        return ret;
    }

    /**
     * Query failures are dropped without logging here, so null means either that no unit has this
     * index or that the query failed.
     */
    public MeasurementUnitItem getUnitByIndex(final int index) {
        try {
            final List<MeasurementUnitItem> query = dao.queryForEq("index", index);

            if (!query.isEmpty()) {
                return query.get(0);
            }
        } catch (final SQLException e) {
            // ignored
        }
        return null;
    }

    /**
     * Matches the text column exactly; when several units share a text, the first row returned is
     * used.
     */
    public MeasurementUnitItem getUnitByText(final String text) {
        MeasurementUnitItem ret = null;

        try {
            final List<MeasurementUnitItem> query = dao.queryForEq("text", text);

            if (!query.isEmpty()) {
                ret = query.get(0);
            }
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to get MeasurementUnitItem with text " + text, e);
        }

        return ret;
    }

    /**
     * Returns the units in the database's default order, or null on failure.
     */
    public List<MeasurementUnitItem> getAllUnits() {
        List<MeasurementUnitItem> ret = null;
        try {
            ret = dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to query for all MeasurementUnitItems", e);
        }

        return ret;
    }

    @Override
    public int delete(MeasurementUnitItem object) {
        return deleteUnit(object);
    }

    @Override
    public int create(MeasurementUnitItem object) {
        return insertUnit(object);
    }
}
