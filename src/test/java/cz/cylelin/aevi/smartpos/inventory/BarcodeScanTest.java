/*
 * Drives barcode scanning through real activities without a camera frame: decode replays the
 * scanner view's own delivery runnable by reflection, and cameraOpen reads the view's camera
 * field. The first test follows the inventory form's scan button to BarScannerActivity and returns
 * its result to the form. The second switches checkout to barcode mode and expects each known scan
 * to add one unit of the article stored in setUp. In that same test an unknown code reports only
 * on its second read, the camera reopens after pause and resume, and a single tone generator lives
 * exactly as long as the screen.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.ui.activity.BarScannerActivity;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.InventoryActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.InventoryItemFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static cz.cylelin.aevi.smartpos.inventory.InventoryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * The thirteen-digit code stored on the article in setUp; the other code used in the tests
     * matches no article.
     */
    private static final String EAN = "8590000000017";

    private InventoryProvider provider;

    @Before
    public void setUp() {
        // Each test starts from a fresh app, and the article with this EAN is inserted before any
        // screen is built.
        freshApp();
        provider = new InventoryProvider(RuntimeEnvironment.getApplication());
        ArticleItem beer = article("Beer", "25", null);
        beer.setEan(EAN);
        provider.insertItem(beer);
    }

    /**
     * What the scanner view does with a decoded frame (its runnable posted to the main thread): takes
     * its result handler away, stops the preview and hands the result to the handler it had.
     */
    private static void decode(Activity activity, String text) throws Exception {
        ZXingScannerView view = (ZXingScannerView) activity.findViewById(R.id.scanner_view);
        // ZXingScannerView$1 is the runnable the view posts for a decoded frame; building it needs
        // the outer view and the Result, here with no raw bytes or points.
        Constructor<?> delivery = Class.forName("me.dm7.barcodescanner.zxing.ZXingScannerView$1")
                .getDeclaredConstructor(ZXingScannerView.class, Result.class);
        delivery.setAccessible(true);
        ((Runnable) delivery.newInstance(view, new Result(text, null, null, BarcodeFormat.EAN_13))).run();
        // Idling runs what the result handler posted to the main thread, so the caller sees its
        // effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean cameraOpen(Activity activity) {
        try {
            // The field is declared on BarcodeScannerView, and it is non-null only while a camera
            // is open.
            Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            camera.setAccessible(true);
            return camera.get(activity.findViewById(R.id.scanner_view)) != null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure ends the test instead of looking like a closed camera, which
            // would leave runUntil polling.
            throw new AssertionError(e);
        }
    }

    @Test
    public void scannerReturnsTheCodeToTheArticleForm() throws Exception {
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, dashboardAction(R.string.dashboard_item)).setup().get();
        shadowOf(inventory).clickMenuItem(R.id.action_add_goods_item);
        // The transaction adding the form is pending after the menu click; without executing it
        // the fragment would have no view yet.
        inventory.getSupportFragmentManager().executePendingTransactions();
        Fragment form = inventory.getSupportFragmentManager().findFragmentByTag(InventoryItemFragment.TAG);
        form.getView().findViewById(R.id.scan_bar_btn).performClick();
        // The request is kept so its intent can both build the scanner and carry the result back.
        ShadowActivity.IntentForResult request = shadowOf(inventory).getNextStartedActivityForResult();
        assertEquals(BarScannerActivity.class.getName(), request.intent.getComponent().getClassName());

        BarScannerActivity scanner = Robolectric.buildActivity(BarScannerActivity.class, request.intent).setup().get();
        decode(scanner, "4006381333931");
        // One decode is enough for the scanner to finish with RESULT_OK and hand back the code and
        // its format under barcode_text and barcode_format.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("4006381333931", result.getStringExtra("barcode_text"));
        assertEquals(BarcodeFormat.EAN_13, result.getSerializableExtra("barcode_format"));

        // The result goes to the inventory activity, and the form's barcode field shows whether it
        // reached the form.
        shadowOf(inventory).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("4006381333931", ((EditText) form.getView().findViewById(R.id.goods_item_barcode)).getText().toString());
    }

    @Test
    @Config(shadows = ToneGeneratorShadow.class)
    public void eachScanInCheckoutBarcodeModeAddsOneUnit() throws Exception {
        // The counter is static, so it is reset before counting this test's generators.
        ToneGeneratorShadow.live = 0;
        SettingsHelper.getInstance().setMcmActivated(true);
        SettingsHelper.getInstance().setCameraDelayValue(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_grid_1)).getChildAt(0).performClick();
        Intent sale = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class, sale).setup();
        CheckoutActivity checkout = controller.get();
        shadowOf(checkout).clickMenuItem(R.id.action_switch_bar_code);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ArticleItem beer = provider.getItemByEan(EAN);

        decode(checkout, EAN);
        // The next scan waits until the first unit is in the basket and the frozen-camera view is
        // hidden again.
        runUntil(() -> BigDecimal.ONE.equals(checkout.getItemBasket().getTotalQuantity(beer))
                && checkout.findViewById(R.id.camera_frozen).getVisibility() != android.view.View.VISIBLE);
        decode(checkout, EAN);
        runUntil(() -> new BigDecimal(2).equals(checkout.getItemBasket().getTotalQuantity(beer)));

        // an unknown code is tried again once before it is reported
        runUntil(() -> checkout.findViewById(R.id.camera_frozen).getVisibility() != android.view.View.VISIBLE);
        decode(checkout, "4006381333931");
        // The first read of an unknown code shows no dialog; the same code read a second time
        // reports it with the message for its EAN.
        assertNull(dialog(checkout));
        decode(checkout, "4006381333931");
        assertEquals(checkout.getString(R.string.no_article_with_the_ean, "4006381333931"), dialogMessage(checkout));
        press(checkout, DialogInterface.BUTTON_POSITIVE);

        // back on the screen, the camera runs again
        controller.pause().resume();
        runUntil(() -> cameraOpen(checkout));
        decode(checkout, EAN);
        runUntil(() -> new BigDecimal(3).equals(checkout.getItemBasket().getTotalQuantity(beer)));

        // the beeps of all scans come from one tone generator, released with the screen
        assertEquals(1, ToneGeneratorShadow.live);
        controller.pause().stop().destroy();
        assertEquals(0, ToneGeneratorShadow.live);
    }
}
