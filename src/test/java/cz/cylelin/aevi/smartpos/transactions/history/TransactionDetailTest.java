/*
 * Drives the history screens from the dashboard into one transaction's detail screen and checks
 * what it shows, prints and mails. A card purchase is stored through HistoryTestSupport and given
 * a signature image file and two receipts. The print service is then rebuilt so that its adapter
 * for the configured printer is a RecordingPrinterAdapter. The test clicks the list row, each
 * receipt and the action bar menu, then reads the recorded print, the PDF attached to the mail
 * intent and the signature image. tearDown closes the support and drops the print service
 * singleton, so the adapter swapped in here cannot reach a later test.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.PrintReceipt;
import cz.cylelin.aevi.smartpos.printing.PrintStatusCallback;
import cz.cylelin.aevi.smartpos.printing.Printer;
import cz.cylelin.aevi.smartpos.printing.PrinterAdapter;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintService;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailTest {

    /** The printer as the print service sees it: keeps the receipts it is asked to print. */
    static class RecordingPrinterAdapter implements PrinterAdapter {
        /**
         * Receipts in the order print was called; the test reads index 0 after the first print
         * action.
         */
        final List<PrintReceipt> printed = new ArrayList<>();
        @Override public void addStatusCallback(PrintStatusCallback callback) { }
        @Override public void removeStatusCallback(PrintStatusCallback callback) { }
        @Override public void connect(Printer device) { }
        /**
         * Reports a connection without any device, and connect, disconnect and the callbacks do
         * nothing, so print is the only call with an effect.
         */
        @Override public boolean isConnected() { return true; }
        @Override public Printer getPrinter() { return null; }
        @Override public void disconnect() { }
        @Override public void print(PrintReceipt printReceipt) { printed.add(printReceipt); }
    }

    /**
     * Stores transactions and starts screens for this test; closed in tearDown.
     */
    private final HistoryTestSupport support = new HistoryTestSupport();

    /**
     * Appends to the receipt collection of the transaction passed in, with the type kept as its
     * code; no provider update is called here.
     */
    private static void addReceipt(Transaction stored, ReceiptTypeEnum type, String text) {
        TransactionReceipt receipt = new TransactionReceipt();
        receipt.setType(type.getCode());
        receipt.setText(text);
        stored.getTransactionReceipts().add(receipt);
    }

    /** The print service is an app-wide singleton: later tests get a new one. */
    @After
    public void tearDown() throws Exception {
        support.close();
        newPrintService();
    }

    private static void newPrintService() throws Exception {
        // Sets the private static instance field of ReceiptPrintService to null; used both before
        // setting up a printer and after every test.
        Field instance = ReceiptPrintService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new print service whose Zebra printer is the given one. */
    @SuppressWarnings("unchecked")
    private static void usePrinter(PrinterAdapter adapter) throws Exception {
        // The print settings are written before newPrintService, so the service obtained below is
        // one created after they were set.
        SettingsHelper settings = SettingsHelper.getInstance();
        settings.setPrintAllowed(true);
        settings.setExternalPrinterName("ZQ110");
        settings.setExternalPrinterAddress("00:11:22:33:44:55");
        settings.setExternalPrinterManufacturer(Manufacturer.ZEBRA_ZQ110);
        newPrintService();
        // The private adaptersByManufacturer map of the new service gets the given adapter under
        // the manufacturer configured above, replacing any adapter it held for it. This must
        // follow newPrintService, or the adapter would go into the service that is being dropped.
        Field adapters = ReceiptPrintService.class.getDeclaredField("adaptersByManufacturer");
        adapters.setAccessible(true);
        ((Map<Manufacturer, PrinterAdapter>) adapters.get(ReceiptPrintService.getInstance())).put(Manufacturer.ZEBRA_ZQ110, adapter);
    }

    /**
     * Depth-first text of every visible TextView, one per line; a hidden view and everything under
     * a hidden group are skipped. For example, a visible group holding a visible "A" and a hidden
     * "B" yields "A\n".
     */
    private static String text(View root) {
        StringBuilder text = new StringBuilder();
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView) {
            text.append(((TextView) root).getText()).append('\n');
        }
        if (root.getVisibility() == View.VISIBLE && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                text.append(text(((ViewGroup) root).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void detailShowsTheTransactionAndItsReceiptsArePrintedAndMailedAsPdf() throws Exception {
        // An approved 512.30 CZK card purchase dated now; the amount, card payment id and variable
        // symbol are the values the detail screen is checked for.
        Transaction transaction = support.store(PaymentMethodEnum.CARD, TransactionTypeEnum.PURCHASE,
                TransactionStatesEnum.APPROVED, "512.30", CurrencyEnum.CZK, new Date());
        transaction.setPaymentIdCard("000123");
        transaction.setVariableSymbol("2024");
        // The generated signature file name is saved through update before the file is written, so
        // the stored transaction names the file the detail screen later loads.
        transaction.setSignatureFileName(transaction.generateSignatureFileName());
        support.provider.update(transaction);
        // The image bytes come from a drawable in the main resources and are written into the
        // app's files directory under the generated name.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                transaction.getSignatureFileName()))) {
            out.write(Files.readAllBytes(new File("src/main/res/drawable/noimage.png").toPath()));
        }
        // Receipts are attached to the copy read back from the provider, after the update above.
        Transaction stored = support.provider.getById(transaction.getId());
        addReceipt(stored, ReceiptTypeEnum.CUSTOMER_1, "Obchod\nNákup 512,30 Kč");
        addReceipt(stored, ReceiptTypeEnum.SIGNATURE, "signature");
        RecordingPrinterAdapter printer = new RecordingPrinterAdapter();
        usePrinter(printer);
        // Gives the mail action an activity to resolve.
        HistoryTestSupport.installEmailApp();

        TransactionsListActivity list = support.startFromDashboard(R.string.dashboard_trans, TransactionsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_transactions);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The detail screen is started from the intent the list queued when its first row was
        // clicked.
        TransactionDetailsActivity detail = support.start(TransactionDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        String shown = text(detail.findViewById(R.id.fragment_container));
        // The whole shown text is the assertion message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("512.30") && shown.contains("000123") && shown.contains("2024"));
        ViewGroup receipts = (ViewGroup) detail.findViewById(R.id.list_transactions);
        // One row per receipt added above.
        assertEquals(2, receipts.getChildCount());

        // the customer receipt (receipts are sorted by type) with its print and e-mail actions
        receipts.getChildAt(0).performClick();
        // Lets the posted work of the click run before the receipt text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(detail.findViewById(R.id.receipt)).contains("Nákup 512,30 Kč"));
        assertTrue(HistoryTestSupport.actionBarMenu(detail.getWindow().getDecorView()).findItem(R.id.action_print).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_print);
        shadowOf(Looper.getMainLooper()).idle();
        // The printed text must match the receipt text exactly, line break included.
        assertEquals("Obchod\nNákup 512,30 Kč", printer.printed.get(0).getText());

        shadowOf(detail).clickMenuItem(R.id.action_mail);
        // await polls until an activity start is queued, because the mail intent is not there
        // right after the click.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent mail = HistoryTestSupport.sentIntent(detail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attached stream URI is read as a path to a local file.
        File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // the text in the font the app carries, which has the Czech letters
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("DejaVuSans"));
        // Page 1's extracted text must contain the accented Czech line unchanged.
        assertTrue(new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).contains("Nákup 512,30 Kč"));

        // the signature is shown as its picture
        detail.onBackPressed();
        // Back returns to the receipt list; idling applies that before the second row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        receipts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For the signature receipt the text view is hidden and the image view holds a drawable
        // loaded from the file written earlier.
        assertEquals(View.GONE, detail.findViewById(R.id.receipt).getVisibility());
        assertNotNull(((ImageView) detail.findViewById(R.id.signature_image)).getDrawable());
    }
}
