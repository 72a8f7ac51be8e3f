/*
 * Reads, updates and deletes shop items through an ORMLite DAO, but refuses to create them. Each
 * SQLException is logged and turned into 0 for writes and null for reads. getFirst builds on
 * getAll, so it inherits the same failure handling.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class ShopItemProvider implements Provider {

    private static final String logTag = LogUtils.getTag(ShopItemProvider.class);
    Dao<ShopItem, String> shopItemDao;

    public ShopItemProvider(Context ctx) {
        try {
            DatabaseHelper dbHelper = new DatabaseManager().getDatabaseHelper(ctx);
            shopItemDao = dbHelper.getShopItemDao();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to create ShopItemProvider instance", e);
        }
    }

    /**
     * Always throws, including when reached through create(Object), so this provider never inserts
     * rows.
     */
    public int create(ShopItem item) {
        throw new UnsupportedOperationException("Only one ShopItem could be saved in database");
    }

    public int delete(ShopItem item) {
        try {
            // Returns the number of rows deleted; 0 also stands for a logged failure.
            return shopItemDao.delete(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to delete ShopItem from database. item="+item, e);
        }

        return 0;
    }

    public List<ShopItem> getAll() {
        try {
            return shopItemDao.queryForAll();
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to get all Shop Items from database", e);
        }

        return null;
    }

    public int update(ShopItem item) {
        try {
            // Rows are matched by the item's id, so 0 means either that no row matched or that the
            // update failed and was logged.
            return shopItemDao.update(item);
        } catch (SQLException e) {
            LogUtils.error(logTag, "Unable to update ShopItem in database. item=" + item, e);
        }
        return 0;
    }

    @Override
    public int create(Object item) {
        return create((ShopItem) item);
    }

    @Override
    public int delete(Object item) {
        return delete((ShopItem) item);
    }

    /**
     * Takes the first element in whatever order queryForAll yields; the result is null both for an
     * empty table and for a failed query.
     */
    public ShopItem getFirst() {
        List<ShopItem> items = getAll();

        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }
}
