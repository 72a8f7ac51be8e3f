/*
 * Tests the cart drawer of the checkout screen on a tall 800 × 1280 dp layout. Quantities are
 * added in the article grid, then the drawer is opened and its rows are changed and removed.
 * Articles are stored through Shop and the providers, with Czech VAT rates and a beer whose
 * attached bottle deposit follows its quantity. row() finds an article row by name inside either
 * the grid container or the drawer. cart() flattens the drawer into text lines, so a whole state
 * can be compared at once.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CartTest {

    private CheckoutActivity checkout;

    /**
     * Both the fragment container and the drawer hold a view with the list id, so the search
     * starts from the container passed in. It returns null when no row matches, and the caller
     * then fails on the click.
     */
    private View row(int container, String name) {
        ViewGroup list = (ViewGroup) checkout.findViewById(container).findViewById(R.id.checkout_list_gridview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_item_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The cart's rows: name and quantity of each article, then the VAT summary rows. */
    private List<String> cart() {
        ViewGroup list = (ViewGroup) checkout.findViewById(R.id.drawer).findViewById(R.id.checkout_list_gridview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without an item name add no article line but are still scanned for VAT
            // children, which is how the summary rows reach the list.
            if (row.findViewById(R.id.text_item_name) != null) {
                rows.add(((TextView) row.findViewById(R.id.text_item_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.text_item_count)).getText());
            }
            // The instanceof test in the loop condition ends the scan at once for a row that is
            // not a ViewGroup.
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                View vat = ((ViewGroup) row).getChildAt(j);
                if (vat.findViewById(R.id.vat_label) != null) {
                    rows.add(((TextView) vat.findViewById(R.id.vat_label)).getText() + " "
                            + ((TextView) vat.findViewById(R.id.vat_value)).getText());
                }
            }
        }
        return rows;
    }

    @Test
    public void theDrawerChangesAndRemovesQuantitiesWithTheAttachedArticleAndShowsVat() {
        DashboardActivity dashboard = Shop.open(true);
        VatProvider vats = new VatProvider(dashboard);
        // Creates the Czech VAT rates, so 21 % and 10 % can be looked up by value.
        for (VatItem vat : CountryEnum.CZE.getVATRatesFor()) {
            vats.create(vat);
        }
        VatItem vat21 = vats.getByValue(new BigDecimal(21));
        VatItem vat10 = vats.getByValue(new BigDecimal(10));
        ArticleItem deposit = Shop.article(dashboard, "Bottle", "3", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, vat21);
        ArticleItem beer = Shop.article(dashboard, "Beer", "30", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, vat21);
        beer.setAttachedArticle(deposit);
        // The deposit link is written back with updateItem after the beer was created.
        new InventoryProvider(dashboard).updateItem(beer);
        Shop.article(dashboard, "Bread", "22", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, vat10);
        dashboard.getController().startSale();
        checkout = Shop.next(dashboard, CheckoutActivity.class);

        row(R.id.fragment_container, "Beer").findViewById(R.id.btn_plus).performClick();
        row(R.id.fragment_container, "Bread").findViewById(R.id.btn_plus).performClick();
        shadowOf(checkout).clickMenuItem(R.id.action_switch_cart);
        // the drawer slides in as it is drawn
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        // The canvas matches the configured screen size; 40 draws, 20 ms apart, move the clock
        // about 800 ms through the drawer's slide.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            checkout.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) checkout.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        // the deposit follows the beer; VAT rows for 10 % and 21 %
        assertEquals(List.of("Beer 1", "Bottle 1", "Bread 1", "VAT 10% 2.00 CZK", "VAT 21% 5.73 CZK"), cart());

        EditText count = (EditText) row(R.id.drawer, "Beer").findViewById(R.id.text_item_count);
        count.setText("3");
        // The new quantity is applied on the editor's Done action.
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        ItemBasket basket = checkout.getItemBasket();
        assertEquals(new BigDecimal(3), basket.getTotalQuantity(beer));
        assertEquals(new BigDecimal(3), basket.getTotalQuantity(deposit));
        // 17.19 is three times 5.73, the VAT in 33 CZK of beer and bottle at 21 % (33 × 21 / 121,
        // rounded). Bread's 2.00 is 22 × 10 / 110.
        assertEquals(List.of("Beer 3", "Bottle 3", "Bread 1", "VAT 10% 2.00 CZK", "VAT 21% 17.19 CZK"), cart());

        // the deposit alone may go below zero (bottles brought back)
        count = (EditText) row(R.id.drawer, "Bottle").findViewById(R.id.text_item_count);
        count.setText("1");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The three bottles that came with the beer plus −2 for the bottle itself give the 1 typed
        // into its row.
        assertEquals(new BigDecimal(-2), basket.getQuantityAsArticleItem(deposit));

        row(R.id.drawer, "Beer").findViewById(R.id.remove).performClick();
        idle();
        // With the beer gone, only the −2 bottles remain: −6 CZK at 21 % is −6 × 21 / 121 ≈ −1.04,
        // shown with a Unicode minus sign, and the total is 22 − 6 = 16.
        assertEquals(List.of("Bottle -2", "Bread 1", "VAT 10% 2.00 CZK", "VAT 21% \u22121.04 CZK"), cart());
        assertEquals("16.00 CZK", ((TextView) checkout.findViewById(R.id.amount_label)).getText().toString());
    }
}
