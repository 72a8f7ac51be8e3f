/*
 * Runs one sale end to end on a fresh database. Three articles are stored, and a basket of Beer ×2
 * and Bread ×1 with a 10% discount is sold for cash through sell. The test then checks the stored
 * transaction, its receipt text and a parceled Bundle. Later steps reuse the same
 * DocumentHeaderProvider, so document numbers run on from that sale: 1, then 9 and 10 inserted by
 * hand, 11 for a card sale and 12 for a copy of the first document.
 */
package cz.cylelin.aevi.smartpos.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPaymentType;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.DocumentManager;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.ShopItemProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.util.TransactionFactory;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vat.CashReceiptCalculator;
import cz.cylelin.aevi.smartpos.vat.VATCashReceiptCalculator;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cash sale as the overview screen makes it (articles from the inventory, the attached articles
 * left out of the discount, the transaction and its numbered document from TransactionFactory),
 * stored, read back and written out as receipt text.
 */
@RunWith(RobolectricTestRunner.class)
public class CashReceiptTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private InventoryProvider inventory;

    private DocumentHeaderProvider headers;

    /**
     * One calculator serves both sales and the parcel check, which expects it back as the same
     * class.
     */
    private final VATCashReceiptCalculator calculator = new VATCashReceiptCalculator();

    @Before
    public void setUp() {
        // Forgets any helper kept from an earlier test before the providers are made.
        OpenHelperManager.setHelper(null);
        inventory = new InventoryProvider(context);
        headers = new DocumentHeaderProvider(context);
    }

    /**
     * Stores a CZK article sold in pieces; attached is the article that goes along with it on a
     * sale, as Bottle goes with Beer.
     */
    private ArticleItem store(String name, String price, VatItem vat, ArticleItem attached) {
        ArticleItem article = new ArticleItem();
        article.setText(name);
        article.setPrice(new BigDecimal(price));
        article.setVatItem(vat);
        article.setMeasurementUnit(MeasurementUnitItem.DEFAULT_PIECES_UNIT);
        article.setCurrency(CurrencyEnum.CZK.name());
        article.setAttachedArticle(attached);
        inventory.insertItem(article);
        return article;
    }

    private Transaction sell(TransactionRequest request, PaymentMethodEnum method, CashReceiptCalculator.CashReceiptData data)
            throws Exception {
        // The transaction amount is the calculator's final amount after discount and any rounding:
        // 89 for cash, 89.07 for card.
        Transaction transaction = TransactionFactory.createTransaction(null, request,
                calculator.calculate(data).getFinalAmount(), TransactionTypeEnum.PURCHASE, "2024001");
        transaction = method == PaymentMethodEnum.CASH ? TransactionFactory.markAsCashPayment(null, transaction)
                : TransactionFactory.markAsCardPayment(null, transaction);
        // The DocumentManager over the shared headers provider numbers the new document after the
        // highest one stored.
        transaction = TransactionFactory.attachCashReceipt(transaction, new DocumentManager(headers), calculator, data, null);
        // The header is stored first, then the transaction that points to it.
        headers.insertHeader(transaction.getDocumentHeader());
        new TransactionsProvider(context).create(transaction);
        return transaction;
    }

    @Test
    public void cashSaleIsStoredWithItsDocumentAndPrintedWithItemsVatAndRounding() throws Exception {
        VatItem vat21 = new VatItem();
        vat21.setValue(new BigDecimal("21"));
        new VatProvider(context).create(vat21);
        // Bottle carries no VAT and is attached to Beer, so it shows on the receipt once per Beer
        // even though the basket never holds it.
        ArticleItem bottle = store("Bottle", "3.00", VatItem.NO_VAT_ITEM, null);
        store("Beer", "33.90", vat21, bottle);
        store("Bread", "24.50", VatItem.NO_VAT_ITEM, null);
        ShopItem shop = new ShopItemProvider(context).getFirst();
        shop.addTopLine(0, "Corner shop");
        shop.addBottomLine(0, "Thank you");

        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        request.setDiscount(new BigDecimal("10"));
        for (ArticleItem article : inventory.getAllItems()) {
            // Bottle is kept out of the basket; it enters only as Beer's attached article.
            if (!"Bottle".equals(article.getText())) {
                request.getItemBasket().setQuantity(article, new BigDecimal("Beer".equals(article.getText()) ? 2 : 1));
            }
        }
        // The VAT-payer preference is set before any amount is calculated or written out.
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_vat_taxpayer", true).apply();
        CashReceiptCalculator.CashReceiptData data = new CashReceiptCalculator.CashReceiptData().setRequest(request)
                .setPaymentMethod(PaymentMethodEnum.CASH).setWithVat(true).setArticleItems(inventory.getAttachedArticles());

        Transaction sold = sell(request, PaymentMethodEnum.CASH, data);

        Transaction stored = new TransactionsProvider(context).getById(sold.getId());
        assertEquals(PaymentMethodEnum.CASH, stored.getPaymentMethod());
        // Worked total: Beer 2×33.90 = 67.80, Bottle 2×3.00 = 6.00 and Bread 24.50 make 98.30. The
        // 10% discount applies to 92.30 (Bottle excluded), giving 9.23 off and leaving 89.07,
        // which cash rounds by −0.07 to 89.
        assertEquals(0, new BigDecimal("89").compareTo(stored.getAmount()));
        DocumentHeader header = stored.getDocumentHeader();
        // First document on a fresh database.
        assertEquals(BigInteger.ONE, header.getDocumentNumber());
        assertEquals(3, header.getItems().size());
        DocumentPayment payment = header.getPayments().iterator().next();
        assertEquals(DocumentPaymentType.CASH, payment.getPaymentType());
        assertEquals(0, new BigDecimal("89").compareTo(payment.getAmount()));

        // Calculated again from the same data, since the receipt needs the full breakdown and not
        // only the final amount.
        CashReceiptAmounts amounts = calculator.calculate(data);
        ReceiptBuilder builder = new ReceiptBuilder();
        ReceiptViewHelper.fillReceipt(context, builder, shop, stored, amounts);
        String text = builder.toText(context);
        assertTrue(text, text.startsWith("          Corner shop\n\nReceipt no.: 1\n"));
        assertTrue(text, text.contains("Variable symbol: 2024001\n"));
        assertTrue(text, text.contains("Beer\n  2×33.90       21%        67.80\nBottle\n  2×3.00         0%         6.00\n"));
        assertTrue(text, text.contains("Discount base          92.30 CZK\n"));
        assertTrue(text, text.contains("Rounding               −0.07 CZK\nTo pay                 89.00 CZK\n"));
        // Each VAT row gives rate, base, VAT and total: 50.39 + 10.58 = 60.97, and 28.03 + 60.97 =
        // 89.00, the rounded amount.
        assertTrue(text, text.contains("0%       28.03     0.00    28.03\n21%      50.39    10.58    60.97\n"));
        assertTrue(text, text.endsWith("Thank you\n"));

        // what the overview hands to the payment screen survives parceling
        Bundle extras = new Bundle();
        extras.putParcelable("transaction_request", request);
        extras.putParcelable("cash_receipt_amounts", amounts);
        extras.putParcelable("cash_receipt_calculator", calculator);
        extras.putParcelable("transaction", stored);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Bundle and reading it back sends every Parcelable inside through its
        // own write and create code.
        extras.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end.
        parcel.setDataPosition(0);
        // The test's class loader lets the Bundle rebuild the app's Parcelable classes.
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        assertEquals(0, new BigDecimal("98.30").compareTo(((TransactionRequest) read.getParcelable("transaction_request"))
                .getTransactionAmount()));
        CashReceiptAmounts readAmounts = read.getParcelable("cash_receipt_amounts");
        assertEquals(0, new BigDecimal("89").compareTo(readAmounts.getFinalAmount()));
        // Two VAT records, 0% and 21%, and three item rows: Beer, Bottle and Bread.
        assertEquals(2, readAmounts.getVatRecords().size());
        assertEquals(3, readAmounts.getItemRecords().size());
        assertTrue(read.getParcelable("cash_receipt_calculator") instanceof VATCashReceiptCalculator);
        Transaction readTransaction = read.getParcelable("transaction");
        assertEquals(3, readTransaction.getDocumentHeader().getItems().size());
        assertEquals(BigInteger.ONE, readTransaction.getDocumentHeader().getDocumentNumber());

        // numbers compare as numbers (10 after 9), and a card sale gets a card payment on the active terminal
        for (String number : new String[] {"9", "10"}) {
            DocumentHeader numbered = new DocumentHeader();
            numbered.setDocumentNumber(new BigInteger(number));
            headers.insertHeader(numbered);
        }
        // (without the app's listener, which would ask the Device API about the new terminal)
        SmartPosApp.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(SmartPosApp.getInstance());
        SmartPosApp.getInstance().getPreferences().edit().putString("prefTerminalIdOfActiveExternalDevice", "T1").apply();
        // The same data object is switched to CARD in place and reused.
        Transaction card = sell(request, PaymentMethodEnum.CARD, data.setPaymentMethod(PaymentMethodEnum.CARD));
        assertEquals(BigInteger.valueOf(11), card.getDocumentHeader().getDocumentNumber());
        assertEquals(BigInteger.valueOf(2), card.getDocumentHeader().getFinBalanceNumber());
        assertEquals("T1", card.getDeviceId());
        assertEquals(DocumentPaymentType.CARD, card.getDocumentHeader().getPayments().iterator().next().getPaymentType());
        // A card sale is not rounded: 98.30 − 9.23 = 89.07, and compareTo treats 89.070 and 89.07
        // as equal.
        assertEquals(0, new BigDecimal("89.070").compareTo(card.getAmount()));

        // a repeated transaction gets a numbered copy of the document; the original keeps its rows
        Transaction repeat = TransactionFactory.attachDocument(new Transaction(), new DocumentManager(headers), header);
        headers.insertHeader(repeat.getDocumentHeader());
        DocumentHeader copy = headers.getHeaderByCode(repeat.getDocumentHeader().getUid());
        assertEquals(BigInteger.valueOf(12), copy.getDocumentNumber());
        assertEquals(3, copy.getItems().size());
        assertEquals(DocumentPaymentType.CASH, copy.getPayments().iterator().next().getPaymentType());
        // with the original's VAT summary
        assertNotNull(header.getVatTable());
        assertEquals(header.getVatTable(), copy.getVatTable());
        // The source header, read again by uid, still has its three items after the copy was
        // stored.
        assertEquals(3, headers.getHeaderByCode(header.getUid()).getItems().size());
    }
}
