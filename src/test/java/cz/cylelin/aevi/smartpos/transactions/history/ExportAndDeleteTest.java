/*
 * Covers the transaction history's export and its deletion of old transactions. Transactions are
 * stored straight through HistoryTestSupport, some with a cash receipt and some dated months back,
 * and then the list activity is started from the dashboard drawer. The export writes a zip archive
 * into the downloads folder; archives() finds it by name prefix, and startList clears earlier
 * archives first so that a count of one stays exact. Every dialog step acts on the latest
 * AlertDialog. tearDown closes the started activities so that they stop listening to settings that
 * later tests change.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.await;
import static cz.cylelin.aevi.smartpos.transactions.history.HistoryTestSupport.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVReader;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.ReceiptTypeEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportAndDeleteTest {

    /**
     * 31 days in milliseconds, 2,678,400,000; 13 × MONTH, about 403 days, is over a year old, and
     * 7 × MONTH, 217 days, is over six months old.
     */
    private static final long MONTH = 31L * 24 * 3600 * 1000;

    /**
     * A new support per test means a fresh database helper and the wizard marked as done.
     */
    private final HistoryTestSupport support = new HistoryTestSupport();

    /**
     * The transaction is dated ago milliseconds before now. A non-null receiptText adds a cash
     * receipt to it through the receipt collection of the transaction loaded back by id.
     */
    private Transaction store(PaymentMethodEnum method, String amount, long ago, String receiptText) {
        Transaction transaction = support.store(method, TransactionTypeEnum.PURCHASE, TransactionStatesEnum.APPROVED,
                amount, CurrencyEnum.CZK, new Date(System.currentTimeMillis() - ago));
        if (receiptText != null) {
            TransactionReceipt receipt = new TransactionReceipt();
            receipt.setType(ReceiptTypeEnum.CASH_RECEIPT.getCode());
            receipt.setText(receiptText);
            support.provider.getById(transaction.getId()).getTransactionReceipts().add(receipt);
        }
        return transaction;
    }

    @After
    public void tearDown() {
        support.close();
    }

    private TransactionsListActivity startList() {
        // the downloads path is read once per test run, so an earlier test's archive can be there
        for (File archive : archives()) {
            // A delete that fails stops the test, because a leftover archive would break the
            // counts below.
            assertTrue(archive.delete());
        }
        return support.startFromDashboard(R.string.dashboard_trans, TransactionsListActivity.class);
    }

    private static void press(int button) {
        // Clicks a button of the latest dialog and runs what that click queued.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the export and waits for what follows it. */
    private static void confirmExport() throws InterruptedException {
        AlertDialog confirm = dialog();
        // The confirmation names the downloads folder the archive goes into.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(ExportImportFiles.downloadsPath));
        press(DialogInterface.BUTTON_POSITIVE);
        // The export shows a progress dialog while it runs; the wait ends at the next dialog that
        // is showing and is not a progress dialog, meaning the result.
        await(() -> dialog() != confirm && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
    }

    private static List<File> archives() {
        List<File> archives = new ArrayList<>();
        File[] files = new File(ExportImportFiles.downloadsPath).listFiles();
        // listFiles returns null when the folder does not exist yet, which counts as no archives.
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith("SmartPOS_Transactions_")) {
                archives.add(file);
            }
        }
        return archives;
    }

    @Test
    public void exportWritesTheListedTransactionsAndTheirReceiptsAndOffersThemByEmail() throws Exception {
        // The cash transaction is dated now and has a receipt; the card transaction is dated a
        // minute earlier and has none.
        Transaction cash = store(PaymentMethodEnum.CASH, "120", 0, "Obchod\nCelkem 120 Kč");
        store(PaymentMethodEnum.CARD, "80", 60000, null);
        HistoryTestSupport.installEmailApp();
        TransactionsListActivity activity = startList();
        ActionBar bar = activity.getSupportActionBar();
        // The tab at index 1 is selected before exporting; the checks below show that only the
        // cash transaction is listed there and exported.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_backup);
        shadowOf(Looper.getMainLooper()).idle();
        confirmExport();
        assertEquals(1, archives().size());
        File archive = archives().get(0);
        // The result dialog names the archive's full path.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(archive.getPath()));
        try (ZipFile zip = new ZipFile(archive)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            // Two entries: the PDF of the one receipt and the transactionList CSV.
            assertEquals(2, names.size());
            // The receipt's PDF name starts with the transaction type and the receipt type.
            assertTrue(names.get(0), names.get(0).startsWith("Purchase_cash_receipt_") && names.get(0).endsWith(".pdf"));
            List<String[]> rows = new CSVReader(new InputStreamReader(zip.getInputStream(zip.getEntry("transactionList")),
                    StandardCharsets.UTF_8)).readAll();
            assertArrayEquals(Transaction.getCSVTitleString(), rows.get(0));
            // The header row plus one data row; the card transaction outside the tab is not
            // written.
            assertEquals(2, rows.size());
            assertEquals(String.valueOf(cash.getId()), rows.get(1)[0]);
            // Column 5 holds the amount exactly as it was stored.
            assertEquals("120", rows.get(1)[5]);
        }

        // The positive button of the result dialog offers the archive by e-mail through a chooser.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent mail = HistoryTestSupport.sentIntent(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(archive), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void oldTransactionsAreDeletedWithTheirSignaturesAfterABackupAndTheListReloads() throws Exception {
        // Thirteen months old and given a signature file name, which update saves, so the deletion
        // has a file to remove.
        Transaction old = store(PaymentMethodEnum.CARD, "10", 13 * MONTH, null);
        old.setSignatureFileName(old.generateSignatureFileName());
        support.provider.update(old);
        File signature = new File(RuntimeEnvironment.getApplication().getFilesDir(), old.getSignatureFileName());
        // createNewFile returns true only when it creates the file, so the file did not exist
        // before.
        assertTrue(signature.createNewFile());
        // Seven months old: outside six months but inside twelve, so the period chosen decides
        // whether it stays.
        store(PaymentMethodEnum.CASH, "20", 7 * MONTH, null);
        store(PaymentMethodEnum.CASH, "30", 0, null);
        TransactionsListActivity activity = startList();
        ListView all = (ListView) activity.findViewById(R.id.list_transactions);
        assertEquals(3, all.getAdapter().getCount());

        // The delete action is searched for in the action bar's own menu view, since it must be
        // visible there.
        Menu menu = HistoryTestSupport.actionBarMenu(activity.getWindow().getDecorView());
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.delete_transactions_question), shadowOf(dialog()).getMessage().toString());
        // The neutral button leads into the export first, so a backup exists before anything is
        // deleted.
        press(DialogInterface.BUTTON_NEUTRAL);
        confirmExport();
        assertEquals(1, archives().size());

        // the periods of the profile (6, 12 months, all)
        AlertDialog periods = dialog();
        // Three periods, the last of which is "all".
        assertEquals(3, periods.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.all), periods.getListView().getAdapter().getItem(2).toString());
        // Index 1 is twelve months, which leaves the seven-month and the current transaction.
        shadowOf(periods).clickOnItem(1);
        // The deletion runs in the background; the list reloads when it ends.
        await(() -> all.getAdapter().getCount() == 2);
        assertEquals(2, support.provider.countAll());
        assertNull(support.provider.getById(old.getId()));
        assertFalse(signature.exists());
        assertEquals(2, all.getAdapter().getCount());
    }
}
