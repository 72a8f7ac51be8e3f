/*
 * Exercises the cloud test screen against a local cloud server set up by CloudServerRule. Each
 * button press starts a request, and the test waits for the new alert dialog that reports the
 * answer, so login is clicked first and each click is awaited before the next. Download tests seed
 * the server with JSON items and read the stored rows through a DatabaseHelper on the same
 * activity. Upload tests create local rows and read what the server received. A separate server
 * with another password checks the login error.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.AlertDialog;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.CloudServerRule;
import cz.cylelin.aevi.smartpos.provider.DatabaseHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.servers.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestCloudActivityTest {

    /**
     * The items use lenient JSON with single quotes and unquoted keys, which org.json accepts.
     * They link by code and index: the article's AGCode G1, VATIndex 3 and MUIndex 7 match the
     * group's Code, the VAT item's Index and the unit's Index, which the download test checks
     * through the article's relations.
     */
    private static final String GROUP = "{UID:'0b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e', Code:'G1', Text:'Drinks', TST:5000000000}";
    private static final String UNIT = "{UID:'1b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e', Index:7, Text:'m', DecimalPlaces:2, TST:5000000000}";
    private static final String VAT = "{UID:'2b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e', Index:3, Value:21, ValidSince:'2020-01-01', ValidTill:null, TST:5000000000}";
    private static final String ARTICLE = "{UID:'3b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e', ANR:'A1', EAN:'859', AGCode:'G1', Text:'Lemonade',"
            + " RP:'12.5', Size:null, Colour:null, VATIndex:3, MUIndex:7, TST:5000000000}";
    private static final String SHOP = "{UID:'4b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e', Number:10, Text:'Corner shop', Street:'Main 1',"
            + " City:'Brno', ZIPCode:'60200', PhoneNumber:'123', CurrencyISOCode:'CZK', TST:5000000000}";

    /**
     * Runs a cloud server for each test with the given password.
     */
    @Rule
    public final CloudServerRule cloud = new CloudServerRule("<PASSWORD>");

    private ActivityController<TestCloudActivity> controller;

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // the providers share ORMLite's static helper, which would still hold an earlier test's database
        OpenHelperManager.setHelper(null);
        controller = Robolectric.buildActivity(TestCloudActivity.class).setup();
        // A helper on the activity's context reads the same database the screen writes.
        db = new DatabaseHelper(controller.get());
    }

    @After
    public void tearDown() {
        // Destroys the activity so that each test starts with a new one.
        controller.destroy();
    }

    /**
     * Clicks the button and returns the message of the dialog that shows the cloud's answer.
     */
    private String click(int buttonId) throws InterruptedException {
        // The dialog shown before the click is kept so that the answer's dialog can be told apart
        // from it by identity.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        controller.get().findViewById(buttonId).performClick();
        // Runs the main looper until a different dialog is the latest one.
        CloudServerRule.runMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void downloadsOfEachKindAreStored() throws Exception {
        cloud.server.addItem("ArticleGroupItem", new JSONObject(GROUP));
        cloud.server.addItem("MeasurementUnitItem", new JSONObject(UNIT));
        cloud.server.addItem("VatItem", new JSONObject(VAT));
        cloud.server.addItem("ArticleItem", new JSONObject(ARTICLE));
        cloud.server.addItem("ShopItem", new JSONObject(SHOP));

        click(R.id.testLogin);
        for (int button : new int[]{R.id.testGetArticleGroups, R.id.testGetMeasurementUnitItems, R.id.testGetVatItems,
                R.id.testGetArticles, R.id.testGetShop}) {
            // Each download reports changes in the database, and the timestamps request reports
            // one item.
            assertTrue(click(button).contains("V databázi bylo změněno"));
        }
        assertTrue(click(R.id.testGetAllTimeStamps).contains("1 položek typu AllTimestamps"));

        ArticleItem article = db.getArticleItemDao().queryForId("3b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e");
        assertEquals(new BigDecimal("12.5"), article.getPrice());
        assertEquals("Drinks", article.getArticleGroup().getText());
        // The stored VAT value may carry extra scale, such as 21.00, which BigDecimal.equals
        // treats as unequal to 21, so trailing zeros are stripped first.
        assertEquals(new BigDecimal("21"), article.getVatItem().getValue().stripTrailingZeros());
        assertEquals("m", article.getMeasurementUnit().getText());
        assertEquals("Brno", db.getShopItemDao().queryForId("4b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e").getCity());
    }

    @Test
    public void wrongPasswordFailsWithTheServersError() throws Exception {
        // A second server that accepts only another password; the app is pointed at it so the
        // login gets the server's own error text, and the server is stopped in finally.
        CloudServer other = new CloudServer(0, "test.user", "another password");
        other.start();
        CloudServerRule.pointAppAt(other);
        try {
            assertTrue(click(R.id.testLogin).contains("Wrong user name or password"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void uploadsReachTheCloudAndComeBackInTheNextDownload() throws Exception {
        Dao<ArticleItem, String> articles = db.getArticleItemDao();
        ArticleItem article = new ArticleItem();
        article.setText("Tea");
        article.setPrice(new BigDecimal("30"));
        article.setVatItem(VatItem.NO_VAT_ITEM);
        article.setTimestamp(System.currentTimeMillis());
        // The article is stored locally before login so the save button has something to upload.
        articles.create(article);

        click(R.id.testLogin);
        click(R.id.testSaveArticle);
        click(R.id.testSaveVatItem);
        click(R.id.testSaveShop);
        click(R.id.testSaveDocument);
        click(R.id.testCancelDocument);

        // The no-VAT item, the local shop and the stored document all reach the server with their
        // UIDs; the document has 5 items and is marked cancelled after the cancel click.
        assertEquals(VatItem.NO_VAT_ITEM.getUid(), cloud.server.getItems("VatItem").get(0).getString("UID"));
        assertEquals(db.getShopItemDao().queryForAll().get(0).getUid(), cloud.server.getItems("ShopItem").get(0).getString("UID"));
        List<JSONObject> documents = cloud.server.getItems("DocumentHeader");
        DocumentHeader stored = db.getDocumentHeaderDao().queryForAll().get(0);
        assertEquals(stored.getUid(), documents.get(0).getString("UID"));
        assertEquals(5, documents.get(0).getJSONArray("Items").length());
        assertTrue(documents.get(0).getBoolean("Cancelled"));

        // Deleting the local copy and downloading again shows that the uploaded article is served
        // back.
        articles.deleteById(article.getUid());
        click(R.id.testGetArticles);
        assertEquals("Tea", articles.queryForId(article.getUid()).getText());
    }

    @Test
    public void fractionalVatRateIsStoredExactly() throws Exception {
        // Only the VAT value changes, to 21.1, so the stored BigDecimal is compared as it is; a
        // value passed through new BigDecimal(double) would not be exactly 21.1.
        cloud.server.addItem("VatItem", new JSONObject(VAT.replace("Value:21", "Value:21.1")));

        click(R.id.testLogin);
        click(R.id.testGetVatItems);

        assertEquals(new BigDecimal("21.1"), db.getVatItemDao().queryForId("2b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e").getValue());
    }

    @Test
    public void uploadedArticlePriceReachesTheCloudExactly() throws Exception {
        ArticleItem article = new ArticleItem();
        article.setText("Juice");
        article.setPrice(new BigDecimal("19.99"));
        article.setVatItem(VatItem.NO_VAT_ITEM);
        article.setTimestamp(System.currentTimeMillis());
        db.getArticleItemDao().create(article);

        click(R.id.testLogin);
        click(R.id.testSaveArticle);

        // The price arrives as the string 19.99 in RP, the same string form the seeded ARTICLE
        // uses for RP.
        assertEquals("19.99", cloud.server.getItems("ArticleItem").get(0).getString("RP"));
    }
}
