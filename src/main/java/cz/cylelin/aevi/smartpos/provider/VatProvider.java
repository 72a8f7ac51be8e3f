/*
 * Manages VAT rates stored as VatItem rows, keyed by a String code, through an ORMLite DAO that
 * the constructor takes from the database helper. Besides create, update, delete and a full
 * listing, it looks rates up by code, by index, by value, or as the highest value. Each
 * SQLException is logged and turned into 0 for writes and null for reads, so a null lookup may
 * mean either no match or a failure.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class VatProvider implements Provider {

    private static final String logTag = LogUtils.getTag(VatProvider.class);
    /**
     * The primary key is the String code, which getByCode relies on; the field is left unset if
     * the constructor fails.
     */
    Dao<VatItem, String> vatItemDao;

    public VatProvider(Context ctx) {
        try {
            DatabaseHelper dbHelper = new DatabaseManager().getDatabaseHelper(ctx);
            vatItemDao = dbHelper.getVatItemDao();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create VatProvider instance", e);
        }
    }

    public int create(VatItem item) {
        try {
            return vatItemDao.create(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create " + item, e);
        }
        return 0;
    }

    public int delete(VatItem item) {
        try {
            return vatItemDao.delete(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to delete VatItem " + item, e);
        }
        return 0;
    }

    public List<VatItem> getAll() {
        try {
            return vatItemDao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to query for all VatItems", e);
        }
        return null;
    }

    public VatItem getHighest() {
        try {
            QueryBuilder<VatItem, String> query = vatItemDao.queryBuilder();
            // Descending order on value puts the largest rate first; queryForFirst gives null for
            // an empty table.
            query.orderBy("value", false);
            return vatItemDao.queryForFirst(query.prepare());
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get max VatItem by value.", e);
        }
        return null;
    }

    public int update(VatItem item) {
        try {
            return vatItemDao.update(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to update VatItem " + item, e);
        }
        return 0;
    }

    @Override
    public int create(Object item) {
        return create((VatItem) item);
    }

    @Override
    public int delete(Object item) {
        return delete((VatItem) item);
    }

    public VatItem getByIndex(int index) {
        try {
            // queryForEq returns every row whose index column equals the argument. Only the first
            // is kept when several match, and null is returned when none do.
            List<VatItem> items = vatItemDao.queryForEq("index", index);
            if (!items.isEmpty()) {
                return items.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get VatItem with index " + index, e);
        }
        return null;
    }

    public VatItem getByValue(BigDecimal value) {
        try {
            // The database decides equality on the value column, and as in getByIndex the first
            // match wins.
            List<VatItem> items = vatItemDao.queryForEq("value", value);
            if (!items.isEmpty()) {
                return items.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get VatItem with value " + value, e);
        }
        return null;
    }

    public VatItem getByCode(String code) {
        try {
            // code is the DAO id, so this is a primary-key lookup that returns null when no row
            // has it.
            return vatItemDao.queryForId(code);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to query VatItem for code=" + code, e);
        }
        return null;
    }
}
