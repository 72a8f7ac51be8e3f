/*
 * Test steps shared by the selling tests: opening a prepared shop, adding articles, and moving
 * from one screen to the next the way a user would. Each step builds the next activity from the
 * intent that the previous one recorded with Robolectric, so the extras it was given reach it.
 * After each step the queued main-looper work is run; waitFor covers work that finishes later on
 * background threads. sell and calculate both return the overview activity, which the tests then
 * act on.
 */
package cz.cylelin.aevi.smartpos.selling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.CalculatorActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: a shop past its first-run wizard, its articles, and the screens the program starts one after another.
 */
final class Shop {

    /**
     * Only static helpers; no instances.
     */
    private Shop() {
    }

    /** The dashboard of a Czech shop (VAT payer or not) whose wizard is done. */
    static DashboardActivity open(boolean vatPayer) {
        // the providers share ORMLite's static helper, which would still hold an earlier test's database
        OpenHelperManager.setHelper(null);
        SettingsHelper settings = SettingsHelper.getInstance();
        settings.setWizardRequired(false);
        settings.setCompanyCountry(CountryEnum.CZE);
        settings.setVatTaxpayer(vatPayer);
        // setup() takes the dashboard through create, start and resume with the settings above
        // already in place.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Stores the article in the inventory, timestamped now, and returns the same object that was
     * inserted.
     */
    static ArticleItem article(Activity context, String name, String price, String currency, MeasurementUnitItem unit, VatItem vat) {
        ArticleItem article = new ArticleItem();
        article.setText(name);
        article.setPrice(new BigDecimal(price));
        article.setCurrency(currency);
        article.setMeasurementUnit(unit);
        article.setVatItem(vat);
        article.setTimestamp(System.currentTimeMillis());
        new InventoryProvider(context).insertItem(article);
        return article;
    }

    /**
     * Sells from the dashboard: Sell, a tap on each named article in the checkout grid, then the checkout button; returns the
     * overview it opens. Needs a screen on which the grid shows all articles.
     */
    static OverviewActivity sell(DashboardActivity dashboard, String... taps) {
        // Starting the sale records an intent for CheckoutActivity, which next builds and runs.
        dashboard.getController().startSale();
        CheckoutActivity checkout = next(dashboard, CheckoutActivity.class);
        ViewGroup grid = (ViewGroup) checkout.findViewById(R.id.checkout_list_gridview);
        for (String name : taps) {
            // Every grid cell whose name matches gets one plus tap, and a name given twice in taps
            // is tapped twice, so "Beer", "Beer" sells two beers. Only child views that exist are
            // searched, which is why the screen size matters.
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((TextView) grid.getChildAt(i).findViewById(R.id.text_item_name)).getText().toString().equals(name)) {
                    grid.getChildAt(i).findViewById(R.id.btn_plus).performClick();
                }
            }
        }
        checkout.findViewById(R.id.btn_checkout).performClick();
        return next(checkout, OverviewActivity.class);
    }

    /** Keys the amount into the calculator (in the default currency CZK) and confirms; returns the overview it opens. */
    static OverviewActivity calculate(DashboardActivity dashboard, int... keys) {
        // The default currency is saved before the calculator opens, so the amount keyed in is in
        // CZK.
        PaymentHelper.saveDefaultCurrency(dashboard, CurrencyEnum.CZK);
        dashboard.getController().openCalculator();
        CalculatorActivity calculator = next(dashboard, CalculatorActivity.class);
        for (int key : keys) {
            calculator.findViewById(key).performClick();
        }
        calculator.findViewById(R.id.btn_confirm).performClick();
        return next(calculator, OverviewActivity.class);
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent, or an intent for another class, fails at once with the intent in the
        // message, instead of building the wrong screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Building from the recorded intent passes along its extras, such as the transaction id.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that the new activity posted while it was being set up.
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        // 15000 is the limit handed to BusRecorder.waitFor.
        BusRecorder.waitFor(condition, 15000);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
