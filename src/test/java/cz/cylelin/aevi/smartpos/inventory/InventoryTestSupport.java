/*
 * Static helpers shared by the inventory tests. They put the Robolectric app into a known state,
 * build articles and PNG files, reach a screen through the dashboard's drawer, and drive dialogs
 * shown under the "dialog" tag. The dialog helpers idle the main looper before and after acting,
 * so pending fragment transactions and click handlers have run. runUntil covers work done on
 * background threads. freshApp is meant to run before any provider is created, since it resets
 * ORMLite's shared helper.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers of the inventory tests: the dashboard's way in, articles, pictures, waiting. */
final class InventoryTestSupport {

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private InventoryTestSupport() {
    }

    /** A fresh database for the providers and a dashboard without the first-use wizard. */
    static void freshApp() {
        // ORMLite keeps one static helper. Clearing it makes the next provider open the database
        // anew.
        OpenHelperManager.setHelper(null);
        // External storage is reported as mounted, so the public directories below can be created
        // and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the public directories outlive a test (their path is read once): emptied
        emptyDir(new File(ExportImportFiles.downloadsPath));
        emptyDir(MediaStoreUtils.getPicturesDirectory());
        SettingsHelper.getInstance().setWizardRequired(false);
    }

    private static void emptyDir(File dir) {
        // mkdirs first, because listFiles returns null for a directory that does not exist. The
        // directory itself is kept and only its contents are removed.
        dir.mkdirs();
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                // Subdirectories are emptied before their own delete, since File.delete fails on a
                // directory that still has entries.
                emptyDir(child);
            }
            child.delete();
        }
    }

    /** An e-mail app that takes ACTION_SEND of the given type. */
    static void installMailApp(String type) throws Exception {
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, type);
        // An implicit startActivity adds CATEGORY_DEFAULT, so a filter without it would not match.
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered first so that the filter can be attached to it. Without both,
        // intent resolution finds no handler for ACTION_SEND of this type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, send);
    }

    /** Starts the dashboard, clicks the drawer entry of the given title and returns the intent it started. */
    static Intent dashboardAction(int titleRes) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView drawer = (ListView) dashboard.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Items are matched by the text of their toString against the localized title. Every
            // match is clicked, and if nothing matches no activity is started and the method
            // returns null.
            if (dashboard.getString(titleRes).equals(drawer.getAdapter().getItem(i).toString())) {
                drawer.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not return it again.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    static ArticleItem article(String name, String price, String imagePath) {
        ArticleItem item = new ArticleItem();
        item.setName(name);
        // The price is parsed as a BigDecimal, so "12.50" keeps its scale of 2. A null imagePath
        // gives an article without a picture.
        item.setPrice(new BigDecimal(price));
        item.setCurrency("CZK");
        item.setImagePath(imagePath);
        return item;
    }

    /** A 40x30 PNG picture in the given directory. */
    static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. The file always holds
            // a 40x30 ARGB_8888 bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File picture(String name) throws Exception {
        // Writes to the app's internal files directory, which is not one of the public directories
        // that freshApp empties.
        return picture(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** The article grid of the inventory screen, laid out on a phone-sized area. */
    static GridView articleGrid(android.app.Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.items_list_gridview);
        // An exact 480x800 measure followed by a layout makes the grid create its child views,
        // which tests then reach with getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    /** The dialog shown under the app's tag "dialog", null if none. */
    static AlertDialog dialog(FragmentActivity activity) {
        // Idling and then executing pending transactions ensures that a dialog fragment shown by a
        // commit is attached before the lookup by tag. The cast assumes the fragment's dialog is
        // an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    static String dialogMessage(FragmentActivity activity) {
        // Requires a shown dialog; otherwise dialog() returns null.
        return shadowOf(dialog(activity)).getMessage().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the shown dialog. */
    static void press(FragmentActivity activity, int button) {
        // Requires a shown dialog. The looper is idled after the click so that work posted by the
        // button's handler runs before the caller checks anything.
        dialog(activity).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entries of a list dialog. */
    static List<String> listed(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Taps the named entry of a list dialog. */
    static void tap(AlertDialog dialog, String name) {
        ListView list = dialog.getListView();
        // The name has to be listed. Its position is its index among the entries that listed()
        // reads from the same adapter.
        int position = listed(dialog).indexOf(name);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    static void runUntil(BooleanSupplier condition) {
        // The wait is bounded at 10000 milliseconds.
        BusRecorder.waitFor(condition, 10000);
    }
}
