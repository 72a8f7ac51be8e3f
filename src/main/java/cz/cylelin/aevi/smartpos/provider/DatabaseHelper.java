/*
 * Owns the SQLite database file through ORMLite and hands out typed DAOs for the stored model
 * classes. On a fresh install it creates and seeds every table; on upgrade it migrates older
 * schemas step by step. onCreate builds the full current schema, including default rows, while
 * onUpgrade walks a version counter forward through ALTER TABLE, CREATE TABLE and index steps. A
 * failure in creation or in any step wrapped in try is logged and rethrown as a RuntimeException,
 * so opening the database fails instead of continuing with a half-built schema.
 */
package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleGroupItem;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.receipt.ReceiptLogo;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.smartpos.util.LogUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * Name of the database file; a different name would open a separate, empty database.
     */
    private static final String DATABASE_NAME = "aevi_smartpos.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower, so a schema change needs both a higher number here and a matching
     * step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * The null argument leaves the cursor factory at its default.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Each DAO is typed by entity and id class; Transaction uses an Integer id, while the other
     * entities with their own getter here use String ids.
     */
    public Dao<Transaction, Integer> getTransactionDao() throws SQLException {
        return getDao(Transaction.class);
    }

    /**
     * Generic lookup for any ModelItem subclass; the id type is a wildcard because it differs from
     * one model class to another.
     */
    public <T extends ModelItem> Dao<T, ?> getModelDao(Class<T> clazz) throws SQLException {
        return getDao(clazz);
    }

    public Dao<ArticleItem, String> getArticleItemDao() throws SQLException {
        return getDao(ArticleItem.class);
    }

    public Dao<ArticleGroupItem, String> getArticleGroupItemDao() throws SQLException {
        return getDao(ArticleGroupItem.class);
    }

    public Dao<VatItem, String> getVatItemDao() throws SQLException {
        return getDao(VatItem.class);
    }

    public Dao<ShopItem, String> getShopItemDao() throws SQLException {
        return getDao(ShopItem.class);
    }

    public Dao<ReceiptLogo, String> getReceiptLogoDao() throws SQLException {
        return getDao(ReceiptLogo.class);
    }

    public Dao<MeasurementUnitItem, String> getMeasurementUnitItemDao() throws SQLException {
        return getDao(MeasurementUnitItem.class);
    }

    public Dao<DocumentHeader, String> getDocumentHeaderDao() throws SQLException {
        return getDao(DocumentHeader.class);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Runs when the file has no schema yet, and also from the version 2 upgrade path. Each table
     * is created before its DAO inserts seed rows, since inserting into a missing table would
     * throw.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            LogUtils.info(TAG, "onCreate");
            TableUtils.createTable(connectionSource, Transaction.class);
            TableUtils.createTable(connectionSource, TransactionReceipt.class);

            // Inventory tables
            TableUtils.createTable(connectionSource, ArticleItem.class);
            TableUtils.createTable(connectionSource, ArticleGroupItem.class);

            // Receipt logo table
            TableUtils.createTable(connectionSource, ReceiptLogo.class);

            // VAT table with one default item
            TableUtils.createTable(connectionSource, VatItem.class);
            // Seeds the single no-VAT row, so a fresh database starts with one VAT choice.
            getVatItemDao().create(VatItem.NO_VAT_ITEM);

            // Measurement unit table
            TableUtils.createTable(connectionSource, MeasurementUnitItem.class);
            // Seeds the three default unit constants defined on MeasurementUnitItem.
            getMeasurementUnitItemDao().create(MeasurementUnitItem.DEFAULT_PIECES_UNIT);
            getMeasurementUnitItemDao().create(MeasurementUnitItem.DEFAULT_WEIGHT_UNIT);
            getMeasurementUnitItemDao().create(MeasurementUnitItem.DEFAULT_VOLUME_UNIT);

            TableUtils.createTable(connectionSource, ShopItem.class);
            // Stores one ShopItem holding the default constructor's values, so a shop row exists
            // from the start.
            getShopItemDao().create(new ShopItem());

            TableUtils.createTable(connectionSource, DocumentHeader.class);
            TableUtils.createTable(connectionSource, DocumentPayment.class);
            TableUtils.createTable(connectionSource, DocumentItem.class);

        } catch (SQLException e) {
            LogUtils.error(TAG, "Can't create database", e);
            // Rethrowing as an unchecked exception aborts the open, since this override cannot
            // declare SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource source,
            final int oldVersion, final int newVersion) {
        LogUtils.info(TAG, "onUpgrade - upgrading from " + oldVersion + " to " + newVersion);

        // currentVersion advances as each step runs, so one upgrade can apply several steps in
        // sequence. For example, starting from 3 it adds variableSymbol (now 4), then authCode
        // (now 5), then creates three tables (now 6).
        int currentVersion = oldVersion;
        if (currentVersion == 2) {
            try {
                TableUtils.dropTable(source, Transaction.class, true);
                TableUtils.dropTable(source, TransactionReceipt.class, true);
                TableUtils.dropTable(source, ArticleItem.class, true);

                // Recreates all tables from scratch, which loses existing data; the schema is
                // then current, so no later step runs.
                onCreate(database, source);

                // Setting the counter straight to newVersion makes every later step condition
                // false, because onCreate has already built the current schema.
                currentVersion = newVersion;
            } catch (SQLException e) {
                LogUtils.error(TAG, "Can't drop databases", e);
                throw new RuntimeException(e);
            }
        }

        // The column is added through the Transaction DAO's raw SQL; existing rows get NULL for
        // it.
        if (currentVersion == 3) {
            try {
                getTransactionDao().executeRaw(
                        "ALTER TABLE `transactions` ADD COLUMN variableSymbol TEXT;");
                currentVersion = 4;
            } catch (SQLException e) {
                LogUtils.error(TAG,
                        "Can't add 'variableSymbol' column to the 'Transactions' table", e);
                throw new RuntimeException(e);
            }
        }

        if (currentVersion == 4) {
            try {
                getTransactionDao()
                        .executeRaw("ALTER TABLE `transactions` ADD COLUMN authCode TEXT;");
                currentVersion = 5;
            } catch (SQLException e) {
                LogUtils.error(TAG, "Can't add 'authCode' column to the 'Transactions' table", e);
                throw new RuntimeException(e);
            }
        }

        // Creates the article group, VAT and measurement unit tables without the seed rows that
        // onCreate inserts.
        if (currentVersion == 5) {
            try {
                TableUtils.createTable(source, ArticleGroupItem.class);
                TableUtils.createTable(source, VatItem.class);
                TableUtils.createTable(source, MeasurementUnitItem.class);

                currentVersion = 6;
            } catch (SQLException e) {
                LogUtils.error(TAG,
                        "Could not create tables for ArticleGroupItems, VatItems and MeasurementUnitItems",
                        e);
                throw new RuntimeException(e);
            }
        }

        if (currentVersion == 7) {
            // create a unique index to prevent duplicities of an ean code
            try {
                Dao<ArticleItem, String> articleDao = getArticleItemDao();

                // however before that, clear the ean of every item whose ean was already seen,
                // so only the first item keeps it
                List<ArticleItem> items = articleDao.queryForAll();
                // For example, three items sharing ean 123 in query order leave the first with 123
                // and the other two with a null ean; items whose ean is already null are never
                // touched.
                if (items != null) {
                    Set<String> duplicateEan = new HashSet<>();

                    for (ArticleItem articleItem : items) {
                        String ean = articleItem.getEan();
                        if (ean != null && !duplicateEan.add(ean)) {
                            // entry was duplicity (not successfully added)
                            LogUtils.warn(TAG, "Clearing duplicate ean entry '" + ean
                                    + "' on item " + articleItem);
                            articleItem.setEan(null);
                            articleDao.update(articleItem);
                        }
                    }

                }

                // SQLite treats NULLs as distinct in a unique index, so the cleared items no
                // longer conflict; any duplicate left over would make this statement fail.
                articleDao.executeRaw("create unique index unique_article_item_ean on goods_items(ean)");

                currentVersion = 8;
            } catch (SQLException e) {
                LogUtils.error(TAG,
                        "Can't create unique index unique_article_item_ean in the  'ArticleItems' table",
                        e);
                throw new RuntimeException(e);
            }
        }

        // This is the last step, so currentVersion is not advanced. The column is added without a
        // type, which SQLite accepts. execSQL reports failure with Android's unchecked
        // SQLException, which propagates out of onUpgrade.
        if (currentVersion == 8) {
            // add the vat table column to the document headers
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s", "document_headers", "vat_table"));
        }
    }
}
