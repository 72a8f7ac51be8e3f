/*
 * Sells one beer for cash in a shop that does not pay VAT, then produces the receipt from the cash
 * screen in two ways. The first test prints it on a Bluetooth printer that the test switches on
 * and reads the bytes that printer received. The second test mails the receipt, opening the PDF
 * that the chooser's intent points to. Both depend on paidReceipt having left the cash activity in
 * the cash field.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zebra.zq110.charset.Windows1250;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.payment.cash.PaymentCashActivity;
import cz.cylelin.aevi.smartpos.printing.Manufacturer;
import cz.cylelin.aevi.smartpos.printing.ReceiptPrintServiceTest;
import cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.devices.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ReceiptTest {

    /**
     * Set by paidReceipt; the receipt buttons are clicked on this activity.
     */
    private PaymentCashActivity cash;

    /** Sells a beer for cash (100 received) and stops at the receipt screen. */
    private void paidReceipt(DashboardActivity dashboard) {
        // The shop is opened as a VAT non-payer in both tests, so the article has no VAT rate.
        Shop.article(dashboard, "Beer", "30", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        OverviewActivity overview = Shop.sell(dashboard, "Beer");
        overview.findViewById(R.id.btn_pay_by_cash).performClick();
        idle();
        // Fails unless the pay-by-cash click started PaymentCashActivity, then runs that activity
        // with the same intent.
        cash = Shop.next(overview, PaymentCashActivity.class);
        ((EditText) cash.findViewById(R.id.amount_received_edit_text)).setText("100");
        // Lets the amount's listeners run before confirming; 100 received against 30 leaves 70 to
        // return.
        idle();
        cash.findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    @Test
    public void theReceiptIsPrintedOnTheSetUpPrinter() throws Exception {
        DashboardActivity dashboard = Shop.open(false);
        SettingsHelper settings = SettingsHelper.getInstance();
        // Printing is allowed and the printer's name, Bluetooth address and manufacturer are set,
        // so the print button goes to this device.
        settings.setPrintAllowed(true);
        settings.setExternalPrinterName("ZQ110");
        settings.setExternalPrinterAddress(ReceiptPrintServiceTest.ADDRESS);
        settings.setExternalPrinterManufacturer(Manufacturer.ZEBRA_ZQ110);
        // The returned printer records every byte sent to it, which getPrinted hands back below.
        ReceiptPrinter printer = ReceiptPrintServiceTest.switchOnPrinter(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ReceiptPrintServiceTest.ADDRESS));
        paidReceipt(dashboard);

        cash.findViewById(R.id.btn_print_receipt).performClick();
        // Printing runs in the background, so the test waits for the change line; the bytes are
        // decoded as Windows-1250, the printer's charset.
        Shop.waitFor(() -> new String(printer.getPrinted(), new Windows1250()).contains("To return              70.00 CZK\n"));
        // The item line has the quantity, a multiplication sign and the unit price, then the line
        // total in a right-hand column.
        assertTrue(new String(printer.getPrinted(), new Windows1250()).contains("  1\u00d730.00                  30.00\n"));
    }

    @Test
    public void theReceiptIsMailedAsPdf() throws Exception {
        DashboardActivity dashboard = Shop.open(false);
        // Without an app that accepts ACTION_SEND, the chooser would have no target.
        HistoryTestSupport.installEmailApp();
        paidReceipt(dashboard);

        cash.findViewById(R.id.btn_send_receipt).performClick();
        // The PDF is built in the background, and only afterwards is the chooser started.
        Shop.waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(cash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("receipt.pdf", uri.getLastPathSegment());
        // one page in the embedded fixed-width font, lines as on the paper receipt
        PdfReader pdf = new PdfReader(uri.getPath());
        assertEquals(1, pdf.getNumberOfPages());
        // The text keeps the paper receipt's padded columns and the blank line between paid and
        // returned.
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Paid cash             100.00 CZK\n \nTo return              70.00 CZK"));
        // ISO-8859-1 maps every byte to one character, so the raw PDF can be searched; /FontFile2
        // is the PDF key of an embedded TrueType font program.
        assertTrue(new String(Files.readAllBytes(Paths.get(uri.getPath())), StandardCharsets.ISO_8859_1).contains("/FontFile2"));
    }
}
