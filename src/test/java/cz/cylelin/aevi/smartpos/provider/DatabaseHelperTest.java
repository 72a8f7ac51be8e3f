package cz.cylelin.aevi.smartpos.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OpenHelperManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database as the app's helper creates it, and as it upgrades a database left by an older
 * version (made here from the tables that version had, as the upgrade steps imply).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Every model class with a table, used to rebuild the whole current schema before trimming it
     * to the user_version 7 layout.
     */
    private static final Class<?>[] TABLES = {Transaction.class, TransactionReceipt.class, ArticleItem.class,
            ArticleGroupItem.class, ReceiptLogo.class, VatItem.class, MeasurementUnitItem.class, ShopItem.class,
            DocumentHeader.class, DocumentPayment.class, DocumentItem.class};

    /**
     * Fixed uids for three article rows, so each can be read back by id after the upgrade.
     */
    private static final String A = "0a000000-0000-4000-8000-000000000001";
    private static final String B = "0a000000-0000-4000-8000-000000000002";
    private static final String C = "0a000000-0000-4000-8000-000000000003";

    private final Context context = RuntimeEnvironment.getApplication();

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        // Drops any helper OpenHelperManager still holds from an earlier test.
        OpenHelperManager.setHelper(null);
        context.deleteDatabase("aevi_smartpos.db");
    }

    @After
    public void tearDown() {
        OpenHelperManager.setHelper(null);
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Writes a database at the given version with the given statements, then opens it with the app's helper.
     */
    private SQLiteDatabase upgrade(int version, List<String> statements) {
        File file = context.getDatabasePath("aevi_smartpos.db");
        // A fresh app may have no databases directory yet, and a file cannot be opened in a
        // missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : statements) {
            old.execSQL(sql);
        }
        // The stored user_version is the one the app's helper upgrades from.
        old.setVersion(version);
        // Closed before the helper opens the same file.
        old.close();
        helper = new DatabaseManager().getDatabaseHelper(context);
        // The first getWritableDatabase is where the helper's create or upgrade runs.
        return helper.getWritableDatabase();
    }

    /**
     * The CREATE statements of the current schema for the given classes.
     */
    private static List<String> createStatements(Class<?>... classes) throws Exception {
        // An in-memory database only gives ORMLite a connection source; the statements are
        // generated here, not run.
        SQLiteDatabase scratch = SQLiteDatabase.create(null);
        List<String> statements = new ArrayList<>();
        for (Class<?> table : classes) {
            statements.addAll(TableUtils.getCreateTableStatements(new AndroidConnectionSource(scratch), table));
        }
        scratch.close();
        return statements;
    }

    private static List<String> names(SQLiteDatabase db, String sql, int column) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(column));
            }
        }
        return names;
    }

    private static List<String> tables(SQLiteDatabase db) {
        return names(db, "SELECT name FROM sqlite_master WHERE type = 'table'", 0);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        return names(db, "PRAGMA table_info(" + table + ")", 1);
    }

    private static long count(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields exactly one row, so moving to it needs no check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private void assertCurrentSchemaWithSeedRows(SQLiteDatabase db) {
        // containsAll lets tables beyond these pass.
        assertTrue(tables(db).containsAll(List.of("transactions", "transaction_receipts", "goods_items",
                "article_group_items", "receipt_logos", "vat_items", "measurement_unit_items", "shop_items",
                "document_headers", "document_payments", "document_items")));
        assertTrue(columns(db, "transactions").containsAll(List.of("variableSymbol", "authCode", "documentHeader_id")));
        assertTrue(columns(db, "document_headers").contains("vat_table"));
        // Seed rows present after creation: one VAT rate, three measurement units and one shop.
        assertEquals(1, count(db, "vat_items"));
        assertEquals(3, count(db, "measurement_unit_items"));
        assertEquals(1, count(db, "shop_items"));
    }

    @Test
    public void newDatabaseHasEveryTableAndTheSeedRows() throws Exception {
        helper = new DatabaseManager().getDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(9, db.getVersion());
        assertCurrentSchemaWithSeedRows(db);
        // The single seeded VAT row is NO_VAT_ITEM, matched by uid.
        assertEquals(VatItem.NO_VAT_ITEM.getUid(), helper.getVatItemDao().queryForAll().get(0).getUid());
    }

    @Test
    public void version2IsRecreated() {
        // Tables made by hand with only a few columns, plus one transaction row.
        SQLiteDatabase db = upgrade(2, List.of(
                "CREATE TABLE transactions (id INTEGER PRIMARY KEY, amount VARCHAR)",
                "CREATE TABLE transaction_receipts (id INTEGER PRIMARY KEY, text VARCHAR)",
                "CREATE TABLE goods_items (uid VARCHAR PRIMARY KEY, name VARCHAR)",
                "INSERT INTO transactions (amount) VALUES ('10')"));

        assertEquals(9, db.getVersion());
        assertCurrentSchemaWithSeedRows(db);
        // The row is gone, so user_version 2 tables were dropped and made again rather than
        // altered.
        assertEquals(0, count(db, "transactions"));
    }

    @Test
    public void version3GetsTheColumnsAndTablesOfTheLaterSteps() throws Exception {
        List<String> statements = new ArrayList<>();
        for (String sql : createStatements(Transaction.class, TransactionReceipt.class, ArticleItem.class)) {
            // Cutting these two column definitions out of the generated statement gives the
            // user_version 3 transactions table; the search text must match ORMLite's output
            // exactly, including the space before the comma.
            statements.add(sql.replace("`variableSymbol` VARCHAR ,", "").replace("`authCode` VARCHAR ,", ""));
        }
        statements.add("INSERT INTO transactions (amount) VALUES ('10')");
        SQLiteDatabase db = upgrade(3, statements);

        assertTrue(columns(db, "transactions").containsAll(List.of("variableSymbol", "authCode")));
        assertTrue(tables(db).containsAll(List.of("article_group_items", "vat_items", "measurement_unit_items")));
        // The transaction survives, so from user_version 3 the tables are altered in place, not
        // recreated.
        assertEquals(1, count(db, "transactions"));
    }

    @Test
    public void version7ClearsDuplicateEansAndAddsTheVatTable() throws Exception {
        List<String> statements = new ArrayList<>();
        for (String sql : createStatements(TABLES)) {
            // Without the UNIQUE (ean) constraint the old table accepts the duplicate EANs
            // inserted next, and the vat_table column is removed as well.
            statements.add(sql.replace(" UNIQUE (`ean`),", "").replace("`vat_table` VARCHAR ,", ""));
        }
        // A and B share EAN 859 and C has 860; after the upgrade A keeps 859, B's EAN is null and
        // C is untouched.
        statements.add("INSERT INTO goods_items (uid, name, ean) VALUES ('" + A + "', 'First', '859'), ('" + B
                + "', 'Second', '859'), ('" + C + "', 'Other', '860')");
        SQLiteDatabase db = upgrade(7, statements);

        assertEquals("859", helper.getArticleItemDao().queryForId(A).getEan());
        assertNull(helper.getArticleItemDao().queryForId(B).getEan());
        assertEquals("860", helper.getArticleItemDao().queryForId(C).getEan());
        // The unique EAN index exists once the duplicates are gone.
        assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type = 'index'", 0).contains("unique_article_item_ean"));
        assertTrue(columns(db, "document_headers").contains("vat_table"));
    }
}
