/*
 * Wraps the ORMLite DAO for article items with helpers to create, read, update, delete, search and
 * count rows. Each method catches SQLException, logs it and returns a failure value instead of
 * throwing: 0 for writes, null for most lookups and lists, and -1 for the count. All queries run
 * on the one DAO obtained from DatabaseHelper in the constructor. Text searches pass the input as
 * bound LIKE arguments. The Provider methods create and delete delegate to insertItem and
 * deleteItem.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database interface for inventory.
 */
public class InventoryProvider implements Provider<ArticleItem, String> {

    private static final String TAG = LogUtils.getTag(InventoryProvider.class);

    /**
     * Stays null if the DAO lookup fails, since the constructor only logs that error.
     */
    Dao<ArticleItem, String> dao;

    public InventoryProvider(Context context) {

        try {
            DatabaseManager dbMgr = new DatabaseManager();
            dao = dbMgr.getDatabaseHelper(context).getArticleItemDao();
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to create InventoryProvider instance", e);
        }
    }

    /**
     * Returns the row count from dao.create, or 0 if the insert throws, for example on a duplicate
     * ean once the unique ean index exists.
     */
    public int insertItem(ArticleItem goodsItem) {

        int ret = 0;

        try {
            ret = dao.create(goodsItem);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to save new Inventory Item into database. goodsItem="
                    + goodsItem, e);
        }

        return ret;
    }

    /**
     * Update and delete match the row by the item's id; 0 means no row matched or the call failed.
     */
    public int updateItem(ArticleItem goodsItem) {

        int ret = 0;
        try {

            ret = dao.update(goodsItem);

        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to update InventoryItem in database. goodsItem="
                    + goodsItem, e);
        }

        return ret;
    }

    public int deleteItem(ArticleItem goodsItem) {

        int ret = 0;
        try {

            ret = dao.delete(goodsItem);

        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to delete InventoryItem from database. goodsItem="
                    + goodsItem, e);
        }

        return ret;
    }

    public ArticleItem getItemById(String itemId) {

        ArticleItem ret = null;
        try {
            ret = dao.queryForId(itemId);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get Inventory Item from database. itemId=" + itemId, e);
        }

        return ret;
    }

    /**
     * Ordered by created_timestamp ascending, so the oldest item comes first; null signals a
     * failed query rather than an empty table.
     */
    public List<ArticleItem> getAllItems() {
        List<ArticleItem> ret = null;

        try {
            QueryBuilder<ArticleItem, String> qb = dao.queryBuilder();

            qb.orderBy("created_timestamp", true);

            PreparedQuery<ArticleItem> query = qb.prepare();

            ret = dao.query(query);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get all Inventory Items from database", e);
        }

        return ret;
    }

    /**
     * Returns only rows whose favorite column is true, with no ordering applied.
     */
    public List<ArticleItem> getFavoriteItems() {
        List<ArticleItem> ret = null;
        try {
            ret = dao.queryForEq("favorite", true);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get favorites article items", e);
        }

        return ret;
    }

    /**
     * Unlike most list methods here, an empty match gives null rather than an empty list, so null
     * covers both no match and a failed query.
     */
    public List<ArticleItem> getItemsByEan(String ean) {
        List<ArticleItem> ret = null;
        try {
            List<ArticleItem> query = dao.queryForEq("ean", ean);
            if (!query.isEmpty()) {
                ret = query;
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for barcode=" + ean, e);
        }

        return ret;
    }

    /** @return {@code ArticleItem} for given ean code, {@code null} if no such {@code ArticleItem} exists or the
     * query failed */
    public ArticleItem getItemByEan(String ean) {
        // If several rows share the ean, the first row the database returns is used.
        try {
            List<ArticleItem> query = dao.queryForEq("ean", ean);
            if (!query.isEmpty()) {
                return query.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for ean=" + ean, e);
        }
        return null;
    }

    /** @return {@code ArticleItem} for given anr, {@code null} if no such {@code ArticleItem} exists */
    public ArticleItem getItemByAnr(String anr) {
        try {
            List<ArticleItem> query = dao.queryForEq("anr", anr);
            if (!query.isEmpty()) {
                return query.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for anr=" + anr, e);
        }
        return null;
    }

    public List<ArticleItem> getItemsByVat(VatItem vatItem) {
        List<ArticleItem> ret = null;
        try {
            ret = dao.queryForEq("vat_id", vatItem);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for vat=" + vatItem, e);
        }

        return ret;
    }

    /**
     * @param vatItems Vat records for search
     * @return List of goods items with vat attached to it, or {@code null} if an error occurred and the list could not be retrieved
     */
    public List<ArticleItem> getItemsByVats(VatItem... vatItems) {
        List<ArticleItem> ret = null;
        try {
            QueryBuilder<ArticleItem, String> queryBuilder = dao.queryBuilder();
            Where<ArticleItem, String> where = queryBuilder.where();

            // Adds one clause per argument, isNull for a null entry and eq otherwise, and or(n)
            // then joins the last n clauses, so n must equal vatItems.length. For example,
            // (standard, null) gives vat_id = standard OR vat_id IS NULL, which also includes
            // items without VAT.
            for (final VatItem vatItem : vatItems) {
                if (vatItem == null) {
                    where.isNull("vat_id");
                } else {
                    where.eq("vat_id", vatItem);
                }
            }
            // set vats in logical or
            where.or(vatItems.length);
            ret = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for vats=" + Arrays.toString(vatItems), e);
        }
        return ret;
    }

    /** @return {@code ArticleItem} for given attached uid, {@code null} if no such {@code ArticleItem} exists */
    public ArticleItem getAttachedItem(ArticleItem attachedArticle) {
        // A null argument returns null without running a query.
        if (attachedArticle == null) {
            return null;
        }

        try {
            // Looks for the item whose attached_article_id equals the given article's uid, that
            // is, an item that has this article attached; if several do, the first returned is
            // used.
            List<ArticleItem> query = dao.queryForEq("attached_article_id",
                    attachedArticle.getUid());
            if (!query.isEmpty()) {
                return query.get(0);
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItem for attachedArticle=" + attachedArticle.getUid(), e);
        }
        return null;
    }

    /**
     * Scans every item in memory rather than querying, collecting each non-null attached article;
     * the HashSet keeps one entry for articles that ArticleItem's equals and hashCode treat as
     * equal.
     */
    public Set<ArticleItem> getAttachedArticles() {
        Set<ArticleItem> attachedArticles = new HashSet<>();
        for (final ArticleItem articleItem : getAllItems()) {
            if (articleItem.getAttachedArticle() != null) {
                attachedArticles.add(articleItem.getAttachedArticle());
            }
        }
        return attachedArticles;
    }

    public List<ArticleItem> searchItemsByText(String inputText) {
        List<ArticleItem> ret = null;

        try {
            // The % wildcards make a column match when it contains the text anywhere, so "ola"
            // matches "Cola". SelectArg binds the value as a parameter, so quotes in the input are
            // not parsed as SQL, but a % or _ typed by the user still acts as a wildcard.
            SelectArg likeArg1 = new SelectArg("%" + inputText + "%");
            SelectArg likeArg2 = new SelectArg("%" + inputText + "%");
            SelectArg likeArg3 = new SelectArg("%" + inputText + "%");

            QueryBuilder<ArticleItem, String> qb = dao.queryBuilder();
            Where<ArticleItem, String> where = qb.where();
            where.like("name", likeArg1).or()
                    .like("ean", likeArg2).or()
                    .like("anr", likeArg3);

            qb.orderBy("created_timestamp", true);

            PreparedQuery<ArticleItem> query = qb.prepare();

            ret = dao.query(query);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItems by name or ean =" + inputText, e);
        }

        return ret;
    }

    public List<ArticleItem> searchFavoriteItems(String inputText) {
        List<ArticleItem> ret = null;
        try {

            SelectArg likeArg1 = new SelectArg("%" + inputText + "%");
            SelectArg likeArg2 = new SelectArg("%" + inputText + "%");
            SelectArg likeArg3 = new SelectArg("%" + inputText + "%");

            QueryBuilder<ArticleItem, String> qb = dao.queryBuilder();
            // Uses the same wildcard matching on name, ean and anr as searchItemsByText, with a
            // favorite = true test appended through and().
            Where<ArticleItem, String> where = qb.where();
            where.like("name", likeArg1).or()
                    .like("ean", likeArg2).or()
                    .like("anr", likeArg3).and()
                    .eq("favorite", true);

            qb.orderBy("created_timestamp", true);

            PreparedQuery<ArticleItem> query = qb.prepare();

            ret = dao.query(query);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get favorite ArticleItems by name or ean =" + inputText, e);
        }

        return ret;
    }

    /**
     * @param sameCurrencyExcept article to exclude, its currency is used as the filter
     * @return List all other articles but sameCurrencyExcept filtered with sameCurrency
     */
    public List<ArticleItem> getItemsWithSameCurrencyExcept(final ArticleItem sameCurrencyExcept) {
        // A null argument gives an empty immutable list without a query, whereas a failed query
        // gives null.
        if (sameCurrencyExcept == null) {
            return Collections.emptyList();
        }
        List<ArticleItem> ret = null;
        try {
            QueryBuilder<ArticleItem, String> qb = dao.queryBuilder();
            // not() negates only the next clause, so the query keeps rows whose uid differs from
            // the given item and whose currency equals its currency, oldest first.
            Where<ArticleItem, String> where = qb.where();
            where.not().eq("uid", sameCurrencyExcept.getUid()).and()
                    .eq("currency",
                            sameCurrencyExcept.getCurrency());
            qb.orderBy("created_timestamp", true);
            PreparedQuery<ArticleItem> query = qb.prepare();
            ret = dao.query(query);
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get ArticleItems by currency and except item =" + sameCurrencyExcept.getUid(), e);
        }

        return ret;
    }

    public long countItems() {
        // -1 marks a failed count, a value no real row count can have.
        long ret = -1;

        try {
            ret = dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to get count of all Inventory Items from database", e);
        }

        return ret;
    }

    @Override
    public int delete(ArticleItem object) {
        return deleteItem(object);
    }

    @Override
    public int create(ArticleItem object) {
        return insertItem(object);
    }
}
