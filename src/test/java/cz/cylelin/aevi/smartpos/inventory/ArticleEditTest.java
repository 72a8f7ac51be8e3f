/*
 * Robolectric tests of the article form opened from the inventory screen: creating an article,
 * editing one, deleting one, and rejecting a save. Each test inserts articles through
 * InventoryProvider before startInventory builds the activity. It then drives the form through
 * menu clicks, typed text, spinner selections and simulated activity results. It checks both the
 * stored items and the shown list. The helpers share the activity field, so startInventory must
 * run before form, view, type, tapArticle or listed is used.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.InventoryItemFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ArticleEditTest {

    private InventoryProvider provider;

    /**
     * Stored in setUp with index 1 and value 21. The same instance is then looked up in the VAT
     * spinner by equals and compared with the VAT of the saved article.
     */
    private VatItem vat21;

    /**
     * Null until startInventory runs, and every helper below reads it.
     */
    private InventoryActivity activity;

    @Before
    public void setUp() {
        freshApp();
        SettingsHelper.getInstance().setVatTaxpayer(true);
        provider = new InventoryProvider(RuntimeEnvironment.getApplication());
        vat21 = new VatItem();
        vat21.setIndex(1);
        vat21.setValue(new BigDecimal(21));
        // The VAT rate exists before any activity starts, so the form can offer it.
        new VatProvider(RuntimeEnvironment.getApplication()).create(vat21);
    }

    private void startInventory() {
        // setup() takes the activity through create, start and resume, so its menu and article
        // list are ready for clicks.
        activity = Robolectric.buildActivity(InventoryActivity.class, dashboardAction(R.string.dashboard_item)).setup().get();
    }

    private InventoryItemFragment form() {
        // Runs pending fragment transactions first, so a form just added or removed by the last
        // click is seen by findFragmentByTag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(InventoryItemFragment.TAG);
        // Gives null both when no fragment has the tag and when the fragment is not resumed. The
        // tests therefore treat a form pushed behind the article picker as gone.
        return fragment != null && fragment.isResumed() ? (InventoryItemFragment) fragment : null;
    }

    private View view(int id) {
        // Precondition: the form is shown. Otherwise form() is null and this throws a
        // NullPointerException.
        return form().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private GridView list() {
        return articleGrid(activity);
    }

    /** Taps the picture of the named article in the shown list. */
    private void tapArticle(String name) {
        GridView grid = list();
        // Only the child views the grid has laid out are searched, not every adapter item, so the
        // article must be visible in the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.text_item_name)).getText().toString())) {
                // The click goes to the picture view of the cell, which is what opens the article
                // or picks it.
                grid.getChildAt(i).findViewById(R.id.image_item_image).performClick();
                return;
            }
        }
        // Reaching this point means no laid-out cell carried the name, and the test fails here.
        throw new AssertionError(name + " not listed");
    }

    private static void select(Spinner spinner, Object item) {
        // There is no break, so if several entries equal the item, the last one stays selected. If
        // none matches, the selection is left as it was and a later assertion shows it.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void newArticleIsFilledInAndSaved() throws Exception {
        ArticleItem deposit = article("Deposit", "3", null);
        provider.insertItem(deposit);
        ArticleItem cola = article("Cola", "20", null);
        cola.setEan("111");
        provider.insertItem(cola);
        startInventory();

        // The add menu item opens an empty form, which must be resumed before the fields are
        // filled.
        shadowOf(activity).clickMenuItem(R.id.action_add_goods_item);
        assertNotNull(form());
        type(R.id.goods_item_name, "Beer");
        type(R.id.goods_item_price, "25.50");
        select((Spinner) view(R.id.currency_spinner), "CZK");
        select((Spinner) view(R.id.vat_spinner), vat21);
        select((Spinner) view(R.id.measurement_spinner), MeasurementUnitItem.DEFAULT_WEIGHT_UNIT);
        type(R.id.article_number_edittext, "A-1");
        shadowOf(activity).clickMenuItem(R.id.action_favorite);

        // the picture: the chooser's answer is a file of the gallery
        view(R.id.goods_item_image).performClick();
        // The image click starts a chooser for a result, and the test answers it as that chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File photo = picture("photo.png");
        // The answer carries the file URI as its data. The picture is then loaded while the
        // progress bar shows, and the next line waits for the bar to hide.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runUntil(() -> view(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);

        // the attached article, picked from the list
        view(R.id.attached_article_search_btn).performClick();
        // The search button first asks for confirmation; pressing the positive button opens the
        // picker.
        press(activity, DialogInterface.BUTTON_POSITIVE);
        // While the picker list is shown, the form is no longer resumed.
        assertEquals(null, form());
        assertTrue(activity.isPickingArticle());
        tapArticle("Deposit");
        // After the tap the form is back, with the picked article shown and the typed name kept.
        assertEquals("Deposit", ((TextView) view(R.id.attached_article_text_view)).getText().toString());
        assertEquals("Beer", ((EditText) view(R.id.goods_item_name)).getText().toString());

        // the EAN is taken by Cola
        type(R.id.goods_item_barcode, "111");
        view(R.id.btn_save).performClick();
        // The save is refused with the non-unique barcode message, and the store still holds only
        // Deposit and Cola.
        assertEquals(activity.getString(R.string.non_unique_barcode), dialogMessage(activity));
        assertEquals(2, provider.getAllItems().size());
        type(R.id.goods_item_barcode, "8590000000017");
        view(R.id.btn_save).performClick();
        // A valid save closes the form, which may happen after this call returns, hence the wait.
        runUntil(() -> form() == null);

        ArticleItem beer = provider.getItemByEan("8590000000017");
        assertEquals("Beer", beer.getName());
        // compareTo ignores scale, so 25.50 and a stored 25.5 count as equal, whereas
        // BigDecimal.equals would tell them apart.
        assertEquals(0, new BigDecimal("25.50").compareTo(beer.getPrice()));
        assertEquals("CZK", beer.getCurrency());
        assertEquals(vat21, beer.getVatItem());
        // Units are compared by their text rather than as instances.
        assertEquals(MeasurementUnitItem.DEFAULT_WEIGHT_UNIT.getText(), beer.getMeasurementUnit().getText());
        assertEquals("A-1", beer.getAnr());
        assertTrue(beer.isFavorite());
        assertEquals(deposit.getUid(), beer.getAttachedArticle().getUid());
        assertTrue(new File(beer.getImagePath()).exists());
        // Deposit, Cola and the new Beer give three list entries.
        assertEquals(3, list().getAdapter().getCount());
    }

    /** The names the shown list holds. */
    private java.util.List<String> listed() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Reads the adapter directly, so items that are not laid out are counted too.
            names.add(((ArticleItem) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void editChecksPriceLeavesOutCyclesAndDeletes() throws Exception {
        ArticleItem deposit = article("Deposit", "3", null);
        provider.insertItem(deposit);
        ArticleItem beer = article("Beer", "25", null);
        beer.setAttachedArticle(deposit);
        provider.insertItem(beer);
        provider.insertItem(article("Cup", "10", null));
        ArticleItem euro = article("Souvenir", "5", null);
        euro.setCurrency("EUR");
        provider.insertItem(euro);
        startInventory();

        tapArticle("Deposit");
        assertNotNull(form());
        // The trailing-zero strip makes "3.00", "3,0" and "3" all compare as "3".
        assertEquals("3", ((EditText) view(R.id.goods_item_price)).getText().toString().replaceAll("[.,]0+$", ""));
        type(R.id.goods_item_price, "0");
        view(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.warning_message_price_zero), dialogMessage(activity));
        // 20000000.01 is refused as too big, while 20000000 is accepted below, so 20000000 is the
        // largest price that passes.
        type(R.id.goods_item_price, "20000000.01");
        view(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.warning_message_price_too_big), dialogMessage(activity));
        type(R.id.goods_item_price, "20000000");

        // the picture from the camera: the chooser's camera writes the file it was given
        view(R.id.goods_item_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent is the first of the chooser's initial intents.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, and the test writes a picture to
        // that path.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(shot.getParentFile(), shot.getName());
        // The answer has no data, because the picture is already in the file the camera was given.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        runUntil(() -> view(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);

        // the picker offers neither Deposit itself, nor Beer that leads back to it, nor another currency
        view(R.id.attached_article_search_btn).performClick();
        press(activity, DialogInterface.BUTTON_POSITIVE);
        // Deposit is left out as itself, Beer because it is attached to Deposit, and Souvenir
        // because it is priced in EUR, which leaves only Cup.
        assertEquals(java.util.List.of("Cup"), listed());
        // Going back leaves the picker without a choice, so Deposit stays without an attached
        // article.
        activity.onBackPressed();
        view(R.id.btn_save).performClick();
        runUntil(() -> form() == null);
        assertEquals(0, new BigDecimal(20000000).compareTo(provider.getItemById(deposit.getUid()).getPrice()));
        assertEquals(null, provider.getItemById(deposit.getUid()).getAttachedArticle());
        assertTrue(new File(provider.getItemById(deposit.getUid()).getImagePath()).exists());

        tapArticle("Beer");
        assertNotNull(form());
        shadowOf(activity).clickMenuItem(R.id.action_discard_item);
        // Confirms the delete dialog that the discard item opens.
        press(activity, DialogInterface.BUTTON_POSITIVE);
        // After the delete, Deposit, Cup and Souvenir remain, giving three entries.
        runUntil(() -> form() == null && list().getAdapter().getCount() == 3);
        assertEquals(null, provider.getItemById(beer.getUid()));
    }

    @Test
    public void editRejectedForTakenBarcodeKeepsTheStoredName() throws Exception {
        ArticleItem beer = article("Beer", "25", null);
        provider.insertItem(beer);
        ArticleItem cola = article("Cola", "20", null);
        cola.setEan("111");
        provider.insertItem(cola);
        startInventory();

        tapArticle("Beer");
        type(R.id.goods_item_name, "Lager");
        type(R.id.goods_item_barcode, "111");
        view(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.non_unique_barcode), dialogMessage(activity));
        // The favorite click after the refused save is stored straight away. The name and EAN stay
        // as stored, because the refused save wrote nothing.
        shadowOf(activity).clickMenuItem(R.id.action_favorite);

        ArticleItem stored = provider.getItemById(beer.getUid());
        assertTrue(stored.isFavorite());
        assertEquals("Beer", stored.getName());
        assertEquals(null, stored.getEan());
    }
}
