/*
 * Manual test screen for cloud synchronization. Each button in onClick builds a get or save
 * request and posts it on the shared bus. The bus delivers success or failure results to the two
 * onAeviCloudResult handlers, which show a dialog. A login must succeed first, because its
 * response is parsed into cloudLogin, whose token or object every other request uses. Other
 * success responses that map to a model class are parsed with that class's static CREATOR and,
 * except for timestamps, written to the local database.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.model.AllTimestamps;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.CancelDocument;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPaymentType;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentType;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.pos.cloud.AeviCloudConfiguration;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudGetRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestFailed;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestSuccess;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudSaveRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.SynchronizationManager;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetAllTimeStampsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetArticleGroupsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetArticlesRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetMeasurementUnitRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetShopRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetVatItemsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.LoginRequest;
import cz.cylelin.aevi.smartpos.provider.DatabaseHelper;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class TestCloudActivity extends BaseActivity
{

    /**
     * Null until a login response is parsed. While null, onClick refuses every button except the
     * login one.
     */
    private CloudLogin cloudLogin;

    @Override
    protected Object resolveFragment(final Object cntxInstance)
    {
        // The screen works directly on its layout and supplies no fragment.
        return null;
    }

    @Override
    protected void onContentReady(final Bundle savedInstanceState)
    {
        SynchronizationManager.getInstance();
        // Registration lets both @Subscribe handlers receive results. It is balanced by the
        // unregister in onDestroy.
        SmartPosBus.getBus().register(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cloud_test;
    }

    /**
     * The bus picks the handler by parameter type. Failures show the request and the error message
     * in an alert.
     */
    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestFailed result)
    {
        String status = "Chybička se vloudila...";
        String msg = "\n\nRequest " + result.getRequest() + " skončil chybou " + result.getError().getMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Chyba");
        builder.setMessage(status + msg);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestSuccess result)
    {
        String requestClassName = result.getRequest().getClass().getSimpleName();
        LogUtils.info(logTag, "Execution " + requestClassName + " finished successfully");

        @SuppressWarnings("unchecked") AeviCloudResponse response = result.getResponse();
        // The response class is mapped to a model class. Unmapped responses (null) are only logged
        // and produce no dialog.
        @SuppressWarnings("unchecked") Class<? extends ModelItem> clz = AeviCloudConfiguration.getModelItemClassForResponse(response.getClass());
        if (clz != null)
        {
            String status, msg;

            // An empty item list is reported as success without touching the database or
            // cloudLogin.
            if (response.getItems().isEmpty())
            {
                status = "Úspěch";
                msg = "Přišla response " + response + ".";
            } else
            {
                try
                {
                    // processItems returns 0 for login and timestamp responses, so those always
                    // report that no row was written.
                    int changedRows = processItems(clz, response.getItems());
                    status = "Úspěch";
                    msg = "Přišla response " + response + ".";
                    msg += "\n\nV response se nacházelo " + response.getItems().size() + " položek typu " + response.getItemClass().getSimpleName();
                    if (changedRows > 0)
                    {
                        msg += "\n\nV databázi bylo změněno " + changedRows + " řádků";
                    } else
                    {
                        msg += "\n\nDo databáze nebyl zapsán žádný řádek";
                    }
                } catch (Exception e)
                {
                    LogUtils.error(logTag, "Chyba processItems(" + clz + ", ...)", e);
                    status = "Chyba";
                    msg = "Chybička se vloudila...\n\n" + e.getMessage();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(status);
            builder.setMessage(msg);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onClick(View v) throws SQLException
    {
        // The computed date is only printed to standard output and not used by any request.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -100);
        System.out.println("------------------------" + cal.getTime());
        // Every request except login needs cloudLogin. Without it, only a notice dialog is shown.
        if (cloudLogin == null && v.getId() != R.id.testLogin)
        {
            Dialog dlg = new Dialog(this);
            dlg.setTitle("Nejdřív je třeba se zalogovat");
            dlg.show();
        } else
        {
            AeviCloudGetRequest getRequest;
            AeviCloudSaveRequest saveRequest;
            // A new helper is created per click and is used only by the cases that read local
            // rows.
            DatabaseHelper dbHelper = new DatabaseHelper(this);

            switch (v.getId())
            {
                case R.id.testLogin:
                    getRequest = new AeviCloudGetRequest(
                            new LoginRequest("test.user", "<PASSWORD>"));
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testGetArticles:
                    getRequest = new AeviCloudGetRequest(
                            new GetArticlesRequest(cloudLogin.getSecurityToken(), 21231546L, 123L)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testSaveArticle:
                    Dao<ArticleItem, String> artDao = dbHelper.getArticleItemDao();
                    List<ArticleItem> articles = artDao.queryForAll();
                    if ((articles != null) && (!articles.isEmpty()))
                    {
                        // Only the first stored article is sent. An empty table just shows a
                        // toast.
                        saveRequest = new AeviCloudSaveRequest(articles.get(0), cloudLogin);
                        SmartPosBus.getBus().post(saveRequest);
                    } else
                    {
                        Toast.makeText(this, "Žádná inventoryItem k uložení'", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.testGetArticleGroups:
                    getRequest = new AeviCloudGetRequest(
                            new GetArticleGroupsRequest(cloudLogin.getSecurityToken(), 21231546L)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testGetAllTimeStamps:
                    getRequest = new AeviCloudGetRequest(
                            new GetAllTimeStampsRequest(cloudLogin.getSecurityToken(), 10, 1)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testGetShop:
                    getRequest = new AeviCloudGetRequest(
                            new GetShopRequest(cloudLogin.getSecurityToken(), 4222304400L, 10)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testSaveShop:
                    Dao<ShopItem, String> shopDao = dbHelper.getShopItemDao();
                    List<ShopItem> shops = shopDao.queryForAll();
                    // Unlike the other save cases, an empty shop table silently does nothing.
                    if ((shops != null) && (!shops.isEmpty()))
                    {
                        saveRequest = new AeviCloudSaveRequest(shops.get(0), cloudLogin);
                        SmartPosBus.getBus().post(saveRequest);
                    }
                    break;

                case R.id.testGetVatItems:
                    getRequest = new AeviCloudGetRequest(
                            new GetVatItemsRequest(cloudLogin.getSecurityToken(), 1526L, 123L)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testSaveVatItem:
                    Dao<VatItem, String> vatDao = dbHelper.getVatItemDao();
                    List<VatItem> vatItems = vatDao.queryForAll();
                    if ((vatItems != null) && (!vatItems.isEmpty()))
                    {
                        saveRequest = new AeviCloudSaveRequest(vatItems.get(0), cloudLogin);
                        SmartPosBus.getBus().post(saveRequest);
                    } else
                    {
                        Toast.makeText(this, "Žádná vatItem k uložení'", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.testGetMeasurementUnitItems:
                    getRequest = new AeviCloudGetRequest(
                            new GetMeasurementUnitRequest(cloudLogin.getSecurityToken(), 1526L)
                    );
                    SmartPosBus.getBus().post(getRequest);
                    break;

                case R.id.testSaveDocument:
                    Dao<DocumentHeader, String> documentDao = dbHelper.getDocumentHeaderDao();
                    Dao<DocumentItem, Long> documentItemDao = dbHelper.getDao(DocumentItem.class);
                    Dao<DocumentPayment, Long> documentPaymentDao = dbHelper.getDao(DocumentPayment.class);
                    List<DocumentHeader> documents = documentDao.queryForAll();
                    final DocumentHeader document;
                    // The first stored document is reused if one exists; otherwise a random SALE
                    // document with five items and five payments is built and persisted.
                    if ((documents != null) && (!documents.isEmpty()))
                    {
                        document = documents.get(0);
                    } else
                    {
                        Random r = new Random();
                        document = new DocumentHeader();
                        document.setDocumentType(DocumentType.SALE);
                        document.setShopNumber("" + r.nextInt(Integer.MAX_VALUE));
                        document.setPosNumber(new BigInteger("" + r.nextInt(Integer.MAX_VALUE)));
                        document.setSellerNumber(new BigInteger("" + r.nextInt(Integer.MAX_VALUE)));
                        document.setDocumentNumber(new BigInteger("" + r.nextInt(Integer.MAX_VALUE)));
                        document.setFinBalanceNumber(new BigInteger("" + r.nextInt(Integer.MAX_VALUE)));
                        document.setDocumentDate(new Date());
                        document.setTotalPriceWithVat(new BigDecimal(r.nextDouble() * 100000));
                        document.setTotalVat(new BigDecimal(r.nextDouble() * 10000));
                        // The return value is discarded; the call only touches the items
                        // collection before children are created.
                        document.getItems();

                        // Item numbers are collected so each of the five payments gets the same
                        // number as one item.
                        List<Integer> itemNumbers = new ArrayList<>(5);
                        for (int i = 0; i < 5; i++)
                        {
                            DocumentItem item = new DocumentItem();
                            item.setNumber(r.nextInt(Integer.MAX_VALUE));
                            item.setAnr("" + r.nextInt(Integer.MAX_VALUE));
                            item.setEan("" + r.nextInt(Integer.MAX_VALUE));
                            item.setText("" + r.nextInt(Integer.MAX_VALUE));
                            item.setVatValue(BigDecimal.valueOf(r.nextInt(20)));
                            item.setQuantity(new BigDecimal(r.nextDouble() * 100));
                            item.setItemPriceWithVat(new BigDecimal(r.nextDouble() * 10000));
                            item.setTotalPriceWithVatRounded(new BigDecimal(r.nextDouble() * 10000));
                            item.setTotalVat(new BigDecimal(r.nextDouble() * 100));
                            item.setDocumentHeader(document);
                            item.setUid(UUID.randomUUID().toString());
                            // Each item is written immediately, pointing at the header through
                            // setDocumentHeader, before the header row itself is created.
                            documentItemDao.create(item);
                            itemNumbers.add(item.getNumber());
                        }
                        document.getPayments();
                        for (Integer itemNumber : itemNumbers)
                        {
                            DocumentPayment payment = new DocumentPayment();
                            payment.setNumber(itemNumber);
                            payment.setPaymentType(DocumentPaymentType.CARD);
                            payment.setDescriptions("fsaec sf ffr sfrgdfsgsd df sgsdfggfd s dfdfgsdssgdfr.");
                            payment.setCurrencyIsoCode("CZK");
                            payment.setCurrencyRate(BigDecimal.ONE);
                            payment.setAmount(new BigDecimal(r.nextDouble() * 100000));
                            payment.setLocalCurrencyAmount(new BigDecimal(r.nextDouble() * 100000));
                            payment.setDocumentHeader(document);
                            documentPaymentDao.create(payment);
                        }
                        // The header is created after its items and payments.
                        documentDao.create(document);
                    }

                    // The document is re-read by uid, so the request carries the row as stored
                    // rather than the in-memory object.
                    DocumentHeader forSave = documentDao.queryForId(document.getUid());
                    saveRequest = new AeviCloudSaveRequest(forSave, cloudLogin);
                    SmartPosBus.getBus().post(saveRequest);
                    break;

                case R.id.testCancelDocument:
                    Dao<DocumentHeader, String> cancelDocumentDao = dbHelper.getDocumentHeaderDao();
                    List<DocumentHeader> forCancel = cancelDocumentDao.queryForAll();
                    if ((forCancel != null) && (!forCancel.isEmpty()))
                    {
                        DocumentHeader cancelDocument = forCancel.get(0);
                        // The cancel request carries only the uid of the first stored document
                        // header.
                        CancelDocument cancel = new CancelDocument(cancelDocument.getUid());
                        saveRequest = new AeviCloudSaveRequest(cancel, cloudLogin);
                        SmartPosBus.getBus().post(saveRequest);
                    } else
                    {
                        Toast.makeText(this, "Žádná DocumentHeader ke zrušení'", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    // The cast assumes every unmatched view is a TextView, such as a button, to
                    // read its label.
                    Toast.makeText(this, "No action for button '" + ((TextView) v).getText() + "'", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops result delivery to a destroyed activity.
        SmartPosBus.getBus().unregister(this);
    }

    /**
     * Dispatches by model class. Login sets cloudLogin. Timestamps are only parsed. Every other
     * class is upserted row by row, and the summed changed-line count is returned. For example,
     * three new items give 3.
     */
    private <T extends ModelItem> int processItems(Class<T> clz, Collection<JSONObject> items) throws ItemJsonException,
            IllegalAccessException, NoSuchFieldException, SQLException
    {

        DatabaseHelper dbHelper;
        int changedRows = 0;

        ModelItem.Creator<T> creator = getCreator(clz);
        // Class objects are compared by identity, because each class has one Class instance per
        // loader.
        if (clz == CloudLogin.class)
        {
            // Only the first JSON object is parsed. The caller calls this only with a non-empty
            // collection.
            parseLogin(creator, items.toArray(new JSONObject[0])[0]);
        } else if (clz == AllTimestamps.class)
        {
            // The parsed timestamps are discarded. The call only checks that the item parses, and
            // it adds nothing to changedRows.
            parseTimestamps(creator, items);
        } else
        {
            dbHelper = new DatabaseHelper(this);
            Dao<T, ?> dao = dbHelper.getModelDao(clz);

            for (JSONObject json : items)
            {
                T t = creator.createFromJson(json);
                // createOrUpdate inserts a new id or updates an existing one. Its changed-line
                // count is added, so unchanged updates may add 0.
                changedRows += dao.createOrUpdate(t).getNumLinesChanged();
            }
        }
        return changedRows;
    }

    /**
     * Returns the parse of the first item only. An empty collection throws IllegalStateException.
     */
    private <T extends ModelItem> AllTimestamps parseTimestamps(ModelItem.Creator<T> creator, Collection<JSONObject> items) throws ItemJsonException
    {
        for (JSONObject json : items)
        {
            // there should be only one...
            AllTimestamps allTimestamps = (AllTimestamps) creator.createFromJson(json);
            return allTimestamps;
        }
        throw new IllegalStateException("items are empty");
    }

    @SuppressWarnings("unchecked")
    private <T extends ModelItem> ModelItem.Creator<T> getCreator(Class<T> clz) throws IllegalAccessException,
            NoSuchFieldException
    {
        // Reads the class's public static CREATOR field by reflection; get(null) works because the
        // field is static. A class without that public field throws NoSuchFieldException.
        return (ModelItem.Creator<T>) clz.getField("CREATOR").get(null);
    }

    private <T extends ModelItem> void parseLogin(ModelItem.Creator<T> creator, JSONObject json) throws ItemJsonException
    {
        // Replaces any earlier login, so later requests use the newest security token.
        cloudLogin = (CloudLogin) creator.createFromJson(json);
    }

}
