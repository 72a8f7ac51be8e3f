/*
 * Robolectric tests of the inventory import from a zip in the format the export writes. zip()
 * builds such a file in the downloads path. The activity's import menu either confirms a default
 * zip found there or, if there is none, lets the FileExplorer choose one. The import replaces the
 * stored articles, maps the VAT, unit and attached article columns, copies pictures, rejects bad
 * rows and keeps a cap on the count.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.MeasurementUnitProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.FileExplorer;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryImportTest {

    /**
     * The same columns, in the same order, as the header row the export writes.
     */
    private static final String HEADER = "name,currency,price,image,vat,measurement unit,favorite,article_number,ean,attached_article,uid,created,modified\n";

    /**
     * A fixed uid, so the Beer row can name Deposit as its attached article.
     */
    private static final String DEPOSIT_UID = "0b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e";

    private InventoryProvider provider;

    private InventoryActivity activity;

    @Before
    public void setUp() {
        freshApp();
        provider = new InventoryProvider(RuntimeEnvironment.getApplication());
    }

    /** A zip of goodsList.csv and the given files, as the export writes it. */
    private static File zip(File file, String csv, File... files) throws Exception {
        // Creates missing folders, which a target such as old/inventory.zip needs.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    in.transferTo(out);
                }
            }
            // The CSV is written after the given files, the same entry order as the export.
            out.putNextEntry(new ZipEntry("goodsList.csv"));
            out.write(csv.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void startInventory() {
        activity = Robolectric.buildActivity(InventoryActivity.class, dashboardAction(R.string.dashboard_item)).setup().get();
    }

    @Test
    public void importOfTheDefaultZipReplacesTheInventory() throws Exception {
        // VAT 21 and a metre unit with index 7 exist before the import, so the rows can refer to
        // them.
        SettingsHelper.getInstance().setVatTaxpayer(true);
        VatItem vat = new VatItem();
        vat.setIndex(1);
        vat.setValue(new BigDecimal(21));
        new VatProvider(RuntimeEnvironment.getApplication()).create(vat);
        MeasurementUnitItem metre = new MeasurementUnitItem();
        metre.setUid("1b6f7d4e-1c1a-4a57-9c11-1d2a3b4c5d6e");
        metre.setIndex(7);
        metre.setText("m");
        new MeasurementUnitProvider(RuntimeEnvironment.getApplication()).insertUnit(metre);
        // This article must be gone afterwards, since the import replaces the inventory.
        provider.insertItem(article("Old", "1", null));
        // The picture is made in the cache folder; only its name, beer.png, goes into the zip.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export");
        // Deposit has VAT 0 and the unit text pc. Beer has VAT 21, kg, favorite, and Deposit
        // attached. Rope is priced in EUR with the unit column 7.
        zip(new File(ExportImportFiles.downloadsPath, "SmartPosInventoryExport.zip"), HEADER
                + "Deposit,CZK,3,,0,pc,false,,,," + DEPOSIT_UID + ",1000,\n"
                + "Beer,CZK,25.50,beer.png,21,kg,true,A-1,8590000000017," + DEPOSIT_UID + "," + UUID.randomUUID() + ",2000,\n"
                + "Rope,EUR,7.5,,21,7,false,,,," + UUID.randomUUID() + ",3000,\n",
                picture(dir, "beer.png"));
        startInventory();

        shadowOf(activity).clickMenuItem(R.id.action_import_inventory);
        // The import first asks whether to import. With the default zip present, a second question
        // ends with its file name.
        assertEquals(activity.getString(R.string.inventory_import_dialog), dialogMessage(activity));
        press(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogMessage(activity).endsWith("SmartPosInventoryExport.zip?"));
        press(activity, DialogInterface.BUTTON_POSITIVE);
        // Waits for the dialog titled import_done that has a negative button, since the import
        // runs after the answer.
        runUntil(() -> dialog(activity) != null && dialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && activity.getString(R.string.import_done).equals(shadowOf(dialog(activity)).getTitle().toString()));

        // The success message is followed by the reminder to set VAT, joined by a blank line.
        assertEquals(activity.getString(R.string.import_done_successfully) + "\n\n" + activity.getString(R.string.dont_forget_set_vat),
                dialogMessage(activity));
        // Three rows imported and Old removed give three articles.
        assertEquals(3, provider.getAllItems().size());
        ArticleItem beer = provider.getItemByEan("8590000000017");
        assertEquals("Beer", beer.getName());
        assertEquals(vat, beer.getVatItem());
        assertEquals("kg", beer.getMeasurementUnit().getText());
        assertEquals(DEPOSIT_UID, beer.getAttachedArticle().getUid());
        assertTrue(beer.isFavorite());
        // The picture is copied into the pictures directory under its name from the zip.
        assertEquals(new File(MediaStoreUtils.getPicturesDirectory(), "beer.png").getPath(), beer.getImagePath());
        assertTrue(new File(beer.getImagePath()).exists());
        // The VAT column 0 gives NO_VAT_ITEM.
        assertEquals(VatItem.NO_VAT_ITEM, provider.getItemById(DEPOSIT_UID).getVatItem());
        for (ArticleItem item : provider.getAllItems()) {
            if (item.getName().equals("Rope")) {
                // The unit column 7 resolves to the unit with index 7, whose text is m.
                assertEquals("m", item.getMeasurementUnit().getText());
            }
        }
    }

    @Test
    public void importOfAChosenFileRejectsBadRowsAndKeepsTheCap() throws Exception {
        StringBuilder csv = new StringBuilder(HEADER);
        // Row 2 gets price 0 and row 4 the currency XXX; all 1003 rows have fresh uids.
        for (int row = 1; row <= 1003; row++) {
            String price = row == 2 ? "0" : "10";
            String currency = row == 4 ? "XXX" : "CZK";
            csv.append("Article ").append(row).append(',').append(currency).append(',').append(price).append(",,,,false,,,,").append(UUID.randomUUID()).append(",1000,\n");
        }
        File downloads = new File(ExportImportFiles.downloadsPath);
        // The zip lies only in a subfolder, so there is no default zip and the explorer is
        // started.
        zip(new File(downloads, "old/inventory.zip"), csv.toString());
        new File(downloads, "notes.txt").createNewFile();
        // Neither a text file nor a hidden zip should appear in the explorer's list.
        new File(downloads, ".hidden.zip").createNewFile();
        startInventory();

        // no default zip: the explorer chooses the file
        shadowOf(activity).clickMenuItem(R.id.action_import_inventory);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileExplorer.class.getName(), request.intent.getComponent().getClassName());
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, request.intent).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // In open mode the positive button of the chooser is not shown.
        assertFalse(chooser.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        String up = activity.getString(R.string.UP);
        // Only the up entry and the folder are listed; notes.txt and .hidden.zip are left out.
        assertEquals(List.of(up, "old"), listed(chooser));
        tap(chooser, "old");
        assertEquals(List.of(up, "inventory.zip"), listed(chooser));
        // The back key goes up one folder instead of closing the chooser.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(up, "old"), listed(chooser));
        tap(chooser, "old");
        // Tapping the zip finishes the explorer at once, with the file's URI as the result.
        tap(chooser, "inventory.zip");
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        assertEquals(new File(downloads, "old/inventory.zip").getPath(), shadowOf(explorer).getResultIntent().getData().getPath());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        // The rows are numbered as data rows from 1, so the rejected rows read "2, 4".
        String rejected = activity.getString(R.string.import_error_at_rows, "2, 4");
        runUntil(() -> dialog(activity) != null && rejected.equals(dialogMessage(activity)));
        // Of 1003 rows, 2 are rejected, leaving 1001 valid ones. Only 1000 are stored, so the
        // last, Article 1003, is missing.
        assertEquals(1000, provider.getAllItems().size());
        assertTrue(provider.searchItemsByText("Article 1003").isEmpty());
    }
}
