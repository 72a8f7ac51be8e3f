/*
 * A Robolectric test of the inventory export. The export menu item starts the FileExplorer for a
 * result, the test creates a folder and names the file in the explorer's dialogs, and the
 * explorer's result is handed back to the inventory activity. That activity then writes a zip in
 * the background. The test reads the zip's entries and CSV rows, then checks the offer to send it
 * by e-mail.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import au.com.bytecode.opencsv.CSVReader;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.FileExplorer;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryExportTest {

    private InventoryProvider provider;

    @Before
    public void setUp() {
        freshApp();
        provider = new InventoryProvider(RuntimeEnvironment.getApplication());
    }

    /** Presses a button of the explorer's latest dialog. */
    static void pressLatest(int button) {
        // Acts on the dialog that is latest at the moment of the call. Idling runs what the click
        // posts, which may open the next dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void exportWritesTheZipThroughTheExplorerAndOffersItByEmail() throws Exception {
        VatItem vat = new VatItem();
        vat.setIndex(1);
        vat.setValue(new BigDecimal(21));
        new VatProvider(RuntimeEnvironment.getApplication()).create(vat);
        ArticleItem deposit = article("Deposit", "3", null);
        provider.insertItem(deposit);
        // The picture lies in the pictures directory, and only its file name goes into the zip and
        // the image column.
        File photo = picture(MediaStoreUtils.getPicturesDirectory(), "beer.png");
        ArticleItem beer = article("Beer", "25.50", photo.getPath());
        beer.setVatItem(vat);
        beer.setMeasurementUnit(MeasurementUnitItem.DEFAULT_WEIGHT_UNIT);
        beer.setFavorite(true);
        beer.setEan("8590000000017");
        beer.setAttachedArticle(deposit);
        provider.insertItem(beer);
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class, dashboardAction(R.string.dashboard_item)).setup().get();

        // the explorer in new-file mode creates a folder, then the file in it
        shadowOf(activity).clickMenuItem(R.id.action_export_inventory);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileExplorer.class.getName(), request.intent.getComponent().getClassName());
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, request.intent).setup().get();
        // The file chooser dialog is kept, because the folder dialogs opened next become the
        // latest dialog.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens the dialog for a new folder name.
        pressLatest(DialogInterface.BUTTON_NEUTRAL);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_explorer_edittext)).setText("exports");
        pressLatest(DialogInterface.BUTTON_POSITIVE);
        // Only the up entry is listed, showing that the explorer moved into the new, empty folder.
        assertEquals(List.of(activity.getString(R.string.UP)), listed(chooser));
        // In new-file mode the positive button of the chooser opens the name dialog, prefilled
        // with the default export name.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SmartPosInventoryExport", ((EditText) nameDialog.findViewById(R.id.file_explorer_edittext)).getText().toString());
        pressLatest(DialogInterface.BUTTON_POSITIVE);
        // Confirming the name finishes the explorer with the zip's URI and an is_new_file flag of
        // true. The ".zip" extension is added to the typed name.
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent result = shadowOf(explorer).getResultIntent();
        File zip = new File(ExportImportFiles.downloadsPath, "exports/SmartPosInventoryExport.zip");
        assertEquals(Uri.fromFile(zip), result.getData());
        assertTrue(result.getBooleanExtra("is_new_file", false));

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The export runs after the result is received, so the test waits for the success dialog.
        runUntil(() -> dialog(activity) != null && activity.getString(R.string.export_done_successfully).equals(dialogMessage(activity)));

        List<String> entries = new ArrayList<>();
        List<String[]> rows;
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                entries.add(entry.getName());
            }
            rows = new CSVReader(new InputStreamReader(zipFile.getInputStream(zipFile.getEntry("goodsList.csv")))).readAll();
        }
        // The picture entry comes before the CSV, under its bare file name.
        assertEquals(List.of("beer.png", "goodsList.csv"), entries);
        assertArrayEquals(new String[] {"name", "currency", "price", "image", "vat", "measurement unit", "favorite",
                "article_number", "ean", "attached_article", "uid", "created", "modified"}, rows.get(0));
        // the attached article comes before the article it is attached to
        assertEquals("Deposit", rows.get(1)[0]);
        // The image column holds only the file name, VAT holds the rate, and the unit holds its
        // text. Favorite is written as true, and the empty article number stays an empty field.
        // The attached article column holds Deposit's uid, then come Beer's own uid and creation
        // time, and modified is empty.
        assertArrayEquals(new String[] {"Beer", "CZK", "25.50", "beer.png", "21", "kg", "true", "", "8590000000017",
                deposit.getUid(), beer.getUid(), Long.toString(beer.getCreatedTimestamp()), ""}, rows.get(2));

        // yes: offered by e-mail
        installMailApp("application/octet-stream");
        press(activity, DialogInterface.BUTTON_POSITIVE);
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, offer.getAction());
        Intent mail = offer.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail carries the exported zip as its stream and the export title as its subject.
        assertEquals(Uri.fromFile(zip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.inventory_export_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
