package cz.cylelin.aevi.smartpos.selling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;

import java.math.BigDecimal;

import org.robolectric.Robolectric;

/**
 * Test helper: a shop past its first-run wizard, its articles, and the screens the program starts one after another.
 */
final class Shop {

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
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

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

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.yield();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
