package cz.cylelin.aevi.smartpos.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.PaymentConfiguration;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.PreAuthorisationRequest;
import com.telbelia.payment.RefundRequest;
import com.telbelia.payment.TransactionResult;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.ApiRequestActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Payment requests of other applications (payment SDK) and URL calls, through ApiRequestActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * Package of the simulated calling app. setUp installs it with permissions, and request()
     * names one of its activities as the calling activity, so both refer to the same package.
     */
    private static final String CALLER = "com.example.caller";

    @Before
    public void setUp() {
        // Clears the shared ORMLite helper so the next lookup builds one for this test's
        // application instead of reusing an earlier test's database.
        OpenHelperManager.setHelper(null);
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.CZE);
        // Skipping the wizard lets requests go straight to the payment screens. The merchant name
        // set here comes back as MERCHANT_ID in results and as the only entry of MERCHANT_IDS in
        // the configuration.
        SmartPosApp.getInstance().getPreferences().edit().putBoolean("is_wizard_required", false)
                .putString("currentMerchant", "Corner shop").commit();
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        // Only the payment and pre-authorisation permissions are requested and granted, so a
        // refund request from this caller is refused. The flags array lines up index by index with
        // requestedPermissions.
        caller.requestedPermissions = new String[]{"com.telbelia.permission.PAYMENT_REQUEST",
                "com.telbelia.permission.PRE_AUTHORISATION_REQUEST"};
        caller.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
    }

    /**
     * Starts the activity as the caller's startActivityForResult does.
     */
    private static ApiRequestActivity request(AeviRequest request) {
        // The action is the one SDK callers use; addToIntent puts the request into the intent's
        // extras.
        Intent intent = new Intent("com.telbelia.payment.REQUEST");
        request.addToIntent(intent);
        return request(intent);
    }

    private static ApiRequestActivity request(Intent intent) {
        ActivityController<ApiRequestActivity> controller = Robolectric.buildActivity(ApiRequestActivity.class, intent);
        // The calling activity is set before setup() creates the activity, so the activity already
        // has a caller while it is being created.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(CALLER, CALLER + ".Main"));
        return controller.setup().get();
    }

    /**
     * The result the caller gets: the bundle of the transaction result.
     */
    private static Bundle result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Errors also come back with RESULT_OK, which is why assertError goes through this method.
        // The status and error code live in the bundle stored under the TransactionResult class
        // name.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getBundleExtra(TransactionResult.class.getName());
    }

    /**
     * Pays the overview's amount in cash with a 100 note and closes the receipt.
     */
    private static void payInCash(ApiRequestActivity activity) {
        activity.findViewById(R.id.btn_pay_by_cash).performClick();
        // Idling the main looper after each step lets posted UI work, such as screen changes, run
        // before the next view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.amount_received_edit_text)).setText("100");
        shadowOf(Looper.getMainLooper()).idle();
        // With 100 received against the 80.00 due, confirming records the cash payment. Tapping
        // layout_state then closes the receipt screen, and that ends the request.
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.layout_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentPaidInCashGoesBackToTheCaller() {
        // 80.00 CZK requested through the SDK must come back APPROVED, with error code NONE and
        // the merchant set in setUp.
        ApiRequestActivity activity = request(new PaymentRequest(new BigDecimal("80.00")).setCurrency(Currency.getInstance("CZK")));
        payInCash(activity);

        Bundle result = result(activity);
        assertEquals("APPROVED", result.getString("TRANSACTION_STATUS"));
        assertEquals("Corner shop", result.getString("MERCHANT_ID"));
        assertEquals("NONE", result.getString("TRANSACTION_ERROR_CODE"));
        // TIME_STAMP is in epoch milliseconds; the 60000 ms window only proves it was set at
        // payment time, not an exact value.
        assertTrue(System.currentTimeMillis() - result.getLong("TIME_STAMP") < 60000);
    }

    @Test
    public void urlPurchaseOpensTheBackUrlWithItsOutcome() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("smartpos://purchase?amount=8000&currencyCode=203&variableSymbol=2024001&backUrl=caller%3A%2F%2Fdone"));
        // No calling activity is set here: URL requests answer by starting backUrl rather than by
        // setting a result.
        ApiRequestActivity activity = Robolectric.buildActivity(ApiRequestActivity.class, intent).setup().get();
        // The variableSymbol from the URL must already be filled in on the payment screen.
        assertEquals("2024001", ((TextView) activity.findViewById(R.id.variable_symbol_edit_text)).getText().toString());
        payInCash(activity);

        // The outcome arrives as query parameters of the started back URL. transactionId must
        // equal the stored transaction's document number.
        Uri back = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("caller", back.getScheme());
        assertEquals("APPROVED", back.getQueryParameter("state"));
        assertEquals("CASH", back.getQueryParameter("method"));
        assertEquals("2024001", back.getQueryParameter("variableSymbol"));
        Transaction paid = new TransactionsProvider(activity).getAll().get(0);
        assertEquals(String.valueOf(paid.getDocumentHeader().getDocumentNumber()), back.getQueryParameter("transactionId"));
        // compareTo ignores scale, unlike BigDecimal.equals, so a stored 80.0 would also pass.
        assertEquals(0, new BigDecimal("80.00").compareTo(paid.getAmount()));
    }

    @Test
    public void urlPurchasePaidInCashIsRoundedAsACashPayment() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("smartpos://purchase?amount=8040&currencyCode=203&backUrl=caller%3A%2F%2Fdone"));
        ApiRequestActivity activity = Robolectric.buildActivity(ApiRequestActivity.class, intent).setup().get();
        payInCash(activity);

        Transaction paid = new TransactionsProvider(activity).getAll().get(0);
        String receipt = paid.getTransactionReceipts().iterator().next().getText();
        // The receipt's minus is U+2212, not a hyphen, and its columns are space-padded, so the
        // expected text must match character for character.
        assertTrue(receipt, receipt.contains("Rounding               \u22120.40 CZK\nTo pay                 80.00 CZK\n"));
    }

    @Test
    public void urlCloseBatchWithoutAnActivatedTerminalReturnsAnError() {
        // No card terminal is activated in this test, so closeBatch cannot run. The activity
        // finishes at once and the back URL carries only state=ERROR.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smartpos://closeBatch?backUrl=caller%3A%2F%2Fdone"));
        ApiRequestActivity activity = Robolectric.buildActivity(ApiRequestActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        Uri back = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("caller://done?state=ERROR", back.toString());
    }

    /**
     * A request of the given class for 10.00 CZK, as a caller's SDK puts it into the intent.
     */
    private static Intent requestOf(Class<?> type) {
        // Built by hand rather than through an SDK class, so that any request class can be sent,
        // including one whose permission the caller lacks. The extra's key is the request class's
        // full name.
        Bundle request = new Bundle();
        request.putString("AMOUNT", "10.00");
        request.putString("CURRENCY", "CZK");
        return new Intent("com.telbelia.payment.REQUEST").putExtra(type.getName(), request);
    }

    private static void assertError(String errorCode, ApiRequestActivity activity) {
        Bundle result = result(activity);
        assertEquals("ERROR", result.getString("TRANSACTION_STATUS"));
        assertEquals(errorCode, result.getString("TRANSACTION_ERROR_CODE"));
    }

    @Test
    public void requestsOutsideTheRulesEndWithTheirErrorCode() {
        // 1.005 has three decimals, more than the two that CZK allows, so the amount makes the
        // request malformed.
        assertError("MALFORMED_REQUEST", request(new PaymentRequest(new BigDecimal("1.005")).setCurrency(Currency.getInstance("CZK"))));
        // the caller lacks the refund permission
        assertError("MALFORMED_REQUEST", request(requestOf(RefundRequest.class)));
        // permitted, but not among the configuration's transaction types
        assertError("TRANSACTION_TYPE_NOT_SUPPORTED", request(requestOf(PreAuthorisationRequest.class)));
        // None of the refused requests may leave a stored transaction behind.
        assertTrue(new TransactionsProvider(RuntimeEnvironment.getApplication()).getAll().isEmpty());
    }

    @Test
    public void configurationProviderAnswersWithThePaymentConfiguration() {
        Context app = RuntimeEnvironment.getApplication();
        // A non-CZK default shows that DEFAULT_CURRENCY comes from this saved setting.
        PaymentHelper.saveDefaultCurrency(app, CurrencyEnum.EUR);
        // The configuration is served by a content provider call on
        // PaymentConfiguration.CONTENT_URI, with "configuration" as the method name.
        Bundle configuration = app.getContentResolver().call(PaymentConfiguration.CONTENT_URI, "configuration", null, null);

        // Pre-authorisation is missing from this list, which is why the permitted
        // pre-authorisation request above ends as TRANSACTION_TYPE_NOT_SUPPORTED.
        assertArrayEquals(new String[]{"PAYMENT", "REFUND", "REVERSAL"}, configuration.getStringArray("SUPPORTED_TRANSACTIONS"));
        List<String> currencies = new ArrayList<>();
        // The supported currencies must match the profile's currency names, in the same order.
        for (CharSequence name : SmartPosApp.getProfile().getCurrencyNames()) {
            currencies.add(name.toString());
        }
        assertEquals(currencies, Arrays.asList(configuration.getStringArray("SUPPORTED_CURRENCIES")));
        assertEquals("EUR", configuration.getString("DEFAULT_CURRENCY"));
        assertEquals("1.0", configuration.getString("VERSION"));
        assertEquals("Sample Systems", configuration.getString("VENDOR"));
        assertArrayEquals(new String[]{"Corner shop"}, configuration.getStringArray("MERCHANT_IDS"));
    }
}
