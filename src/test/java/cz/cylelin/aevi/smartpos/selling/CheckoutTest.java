/*
 * Walks through the checkout grid on an 800 × 1280 dp layout: tabs, background search, adding
 * articles by tap and by typed weight, and the warnings that refuse a second currency or an
 * oversized total. It ends by checking the request passed to the overview screen. Four articles
 * are stored through Shop: one favorite, one sold by weight, one priced in EUR and one far too
 * expensive. The helpers read the grid as it stands: row() fails the test when a name is not
 * shown, click() runs pending work after each tap, and warning() dismisses the latest dialog and
 * returns its message.
 */
package cz.cylelin.aevi.smartpos.selling;

import static cz.cylelin.aevi.smartpos.selling.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.view.InventorySearchView;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CheckoutTest {

    private CheckoutActivity checkout;

    /**
     * Every child of the grid must have a name view; a child without one would throw here.
     */
    private View row(String name) {
        ViewGroup grid = (ViewGroup) checkout.findViewById(R.id.checkout_list_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_item_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /**
     * Counts the rows shown, which depends on the active tab or search filter.
     */
    private int shown() {
        return ((ViewGroup) checkout.findViewById(R.id.checkout_list_gridview)).getChildCount();
    }

    private void click(String name, int view) {
        row(name).findViewById(view).performClick();
        idle();
    }

    private String total() {
        return ((TextView) checkout.findViewById(R.id.amount_label)).getText().toString();
    }

    private String warning() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Pressing the positive button closes the warning, so the next tap starts clean.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void tapsRingUpArticlesAndTheButtonOpensTheOverview() {
        DashboardActivity dashboard = Shop.open(false);
        ArticleItem tea = Shop.article(dashboard, "Tea", "30", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        // The favorite flag is written back with updateItem after the article was created.
        tea.setFavorite(true);
        new InventoryProvider(dashboard).updateItem(tea);
        ArticleItem cheese = Shop.article(dashboard, "Cheese", "120", "CZK", MeasurementUnitItem.DEFAULT_WEIGHT_UNIT, VatItem.NO_VAT_ITEM);
        Shop.article(dashboard, "Beer", "2", "EUR", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        Shop.article(dashboard, "Car", "19999900", "CZK", MeasurementUnitItem.DEFAULT_PIECES_UNIT, VatItem.NO_VAT_ITEM);
        dashboard.getController().startSale();
        checkout = Shop.next(dashboard, CheckoutActivity.class);
        assertEquals(4, shown());
        // The cart is still empty, so the empty-cart layout is visible.
        assertTrue(checkout.findViewById(R.id.empty_cart_drawer_layout).isShown());

        // Favorites tab, then back to all
        checkout.getSupportActionBar().selectTab(checkout.getSupportActionBar().getTabAt(1));
        idle();
        assertEquals(1, shown());
        row("Tea");
        checkout.getSupportActionBar().selectTab(checkout.getSupportActionBar().getTabAt(0));
        idle();
        assertEquals(4, shown());

        // search runs in the background
        MenuItem search = shadowOf(checkout).getOptionsMenu().findItem(R.id.action_search);
        MenuItemCompat.expandActionView(search);
        ((InventorySearchView) MenuItemCompat.getActionView(search)).setQuery("chee", false);
        // The query filters asynchronously, so the test polls until one row remains instead of
        // idling once.
        Shop.waitFor(() -> shown() == 1);
        row("Cheese");
        MenuItemCompat.collapseActionView(search);
        idle();
        assertEquals(4, shown());

        // a tap adds one unit
        click("Tea", R.id.btn_plus);
        // The plus button and the article image each add one unit: 2 × 30 = 60.
        click("Tea", R.id.image_item_image);
        assertEquals("60.00 CZK", total());

        // kilograms: tapping the quantity asks for it, with decimals
        click("Cheese", R.id.text_item_count);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText quantity = (EditText) shadowOf(dialog).getView();
        assertNotEquals(0, quantity.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantity.setText("1.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 1.5 × 120 = 180, plus the 60 of tea, gives 240.
        assertEquals("240.00 CZK", total());

        // another currency and a total above the maximum are refused with a warning
        click("Beer", R.id.btn_plus);
        // Beer is priced in EUR while the cart holds CZK.
        assertEquals(checkout.getString(R.string.warning_message_currency_mix), warning());
        click("Car", R.id.btn_plus);
        assertEquals(checkout.getString(R.string.warning_message_price_too_big), warning());
        assertEquals("240.00 CZK", total());

        checkout.findViewById(R.id.btn_checkout).performClick();
        Intent overview = shadowOf(checkout).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(R.string.purchase, overview.getIntExtra("payment_activity_title_id", 0));
        TransactionRequest request = overview.getParcelableExtra("transaction_request");
        ItemBasket basket = request.getItemBasket();
        assertEquals(CurrencyEnum.CZK, request.currency);
        // assertEquals on BigDecimal also compares scale, so the amount must be exactly 240.0; the
        // quantities below use compareTo, which ignores scale.
        assertEquals(new BigDecimal("240.0"), request.getTransactionAmount());
        assertEquals(0, new BigDecimal(2).compareTo(basket.getTotalQuantity(tea)));
        assertEquals(0, new BigDecimal("1.5").compareTo(basket.getTotalQuantity(cheese)));
    }
}
