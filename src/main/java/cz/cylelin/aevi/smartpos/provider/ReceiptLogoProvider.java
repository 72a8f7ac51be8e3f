/*
 * Stores and reads receipt logos through an ORMLite DAO that the constructor takes from the
 * database helper. Each operation catches SQLException, logs it and falls back to 0 or null, so
 * callers see failures only through those return values. The Object overloads cast their argument
 * and delegate to the typed methods.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;

public class ReceiptLogoProvider implements Provider {

    private static final String logTag = LogUtils.getTag(ReceiptLogo.class);
    /**
     * Left unset when the constructor cannot obtain the DAO; every method below uses it.
     */
    Dao<ReceiptLogo, String> receiptLogoDao;

    public ReceiptLogoProvider(Context ctx) {
        try {
            DatabaseHelper dbHelper = new DatabaseManager().getDatabaseHelper(ctx);
            receiptLogoDao = dbHelper.getReceiptLogoDao();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create ReceiptLogoProvider instance", e);
        }
    }

    public int create(ReceiptLogo item) {
        try {
            return receiptLogoDao.create(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create " + item, e);
        }
        return 0;
    }

    public int delete(ReceiptLogo item) {
        try {
            return receiptLogoDao.delete(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to delete ReceiptLogo " + item, e);
        }
        return 0;
    }

    /**
     * The current logo is the row with the latest timestamp. Sorting descending and taking the
     * first row gives null when the table is empty.
     */
    public ReceiptLogo getCurrent() {
        try {
            QueryBuilder<ReceiptLogo, String> query = receiptLogoDao.queryBuilder();
            query.orderBy("timestamp", false);
            return receiptLogoDao.queryForFirst(query.prepare());
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get current ReceiptLogo", e);
        }
        return null;
    }

    @Override
    public int create(Object item) {
        return create((ReceiptLogo) item);
    }

    @Override
    public int delete(Object item) {
        return delete((ReceiptLogo) item);
    }
}
