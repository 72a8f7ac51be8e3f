/*
 * Robolectric test of the inventory screen from end to end. It seeds three articles through the
 * provider, only one of them with a picture file, and opens the screen with the intent the
 * dashboard's drawer entry starts. It checks the grid and the asynchronously loaded thumbnail. It
 * then selects two articles, confirms the delete and waits for the background work, checking the
 * database, the picture file, the grid, the selection mode and the progress events posted on the
 * shared bus.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.bus.DeleteTaskProgress;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryListTest {

    private InventoryProvider provider;

    @Before
    public void setUp() {
        // freshApp has to run before the provider is built because it clears ORMLite's shared
        // helper, so this provider opens a new database instead of an earlier test's one.
        freshApp();
        provider = new InventoryProvider(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listShowsThumbnailsAndDeletesTheSelectedArticles() throws Exception {
        File picture = picture("water.png");
        // Only Water keeps a picture path. The later check that the file no longer exists depends
        // on the delete removing the stored picture along with its article.
        provider.insertItem(article("Water", "12.50", picture.getPath()));
        provider.insertItem(article("Bread", "30", null));
        provider.insertItem(article("Milk", "21", null));

        Intent intent = dashboardAction(R.string.dashboard_item);
        // The screen is built from the dashboard's own intent, so it gets whatever extras the
        // drawer entry sends, not an intent made up by the test.
        assertEquals(InventoryActivity.class.getName(), intent.getComponent().getClassName());
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
        // articleGrid measures and lays out the grid; without that, getChildAt would find no child
        // views.
        GridView grid = articleGrid(activity);
        assertEquals(3, grid.getAdapter().getCount());
        View water = grid.getChildAt(0);
        assertEquals("Water", ((TextView) water.findViewById(R.id.text_item_name)).getText().toString());
        ImageView thumbnail = (ImageView) water.findViewById(R.id.image_item_image);
        // The thumbnail is set later, so the test waits for a BitmapDrawable. A width of 40 is the
        // width of the 40x30 picture that picture() writes.
        runUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Selection mode is turned on from the menu first. The two image clicks then pick
        // positions 0 and 2, Water and Milk, so only Bread should remain.
        shadowOf(activity).clickMenuItem(R.id.action_select_items);
        assertTrue(activity.getActionBarModel().isSelectionMode());
        grid.getChildAt(0).findViewById(R.id.image_item_image).performClick();
        grid.getChildAt(2).findViewById(R.id.image_item_image).performClick();
        List<Integer> progress = new ArrayList<>();
        // The subscriber is registered before the delete starts, so no progress event is lost, and
        // it records the percents in arrival order.
        SmartPosBus.getBus().register(new Object() {
            @Subscribe
            public void on(DeleteTaskProgress event) {
                progress.add(event.percents);
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_discard_goods_item);
        // Confirms the delete dialog; press also idles the main looper so the click's handler has
        // run.
        press(activity, DialogInterface.BUTTON_POSITIVE);
        // The delete runs in the background, so the wait needs both the database and the grid's
        // adapter to be down to one entry.
        runUntil(() -> provider.getAllItems().size() == 1 && grid.getAdapter().getCount() == 1);

        assertEquals(1, provider.getAllItems().size());
        assertEquals("Bread", provider.getAllItems().get(0).getName());
        assertFalse(picture.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(activity.getActionBarModel().isSelectionMode());
        // With two articles selected, progress is expected at 0 before any delete, 50 after the
        // first (1 of 2) and 100 after the second.
        assertEquals(List.of(0, 50, 100), progress);
    }
}
