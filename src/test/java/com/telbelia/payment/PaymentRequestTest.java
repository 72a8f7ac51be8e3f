package com.telbelia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.telbelia.payment.internal.PaymentApplicationRequestValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Currency;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentRequestTest {

    private static final String CALLER = "com.example.caller";

    private static Application callerMayPay() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.requestedPermissions = new String[]{"com.telbelia.permission.PAYMENT_REQUEST"};
        caller.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(caller);
        return app;
    }

    private static AeviRequest sent(FinancialRequest request) {
        Intent intent = new Intent();
        request.addToIntent(intent);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return AeviRequest.parseFromIntent(Intent.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void paymentCrossesAnIntentAndPassesTheValidator() {
        PaymentRequest received = (PaymentRequest) sent(new PaymentRequest(new BigDecimal("12.50"))
                .setCurrency(Currency.getInstance("EUR")));

        assertEquals(new BigDecimal("12.50"), received.getAmount());
        assertEquals(Currency.getInstance("EUR"), received.getCurrency());
        assertEquals(0, received.getTipAmount().signum());
        assertTrue(PaymentApplicationRequestValidator.isValid(callerMayPay(), CALLER, received));
    }

    @Test
    public void amountBeyondCentsIsRefusedAndAnUnpermittedCallerStopped() {
        Application app = callerMayPay();
        assertFalse(PaymentApplicationRequestValidator.isValid(app, CALLER, sent(new PaymentRequest(new BigDecimal("1.005")))));
        try {
            PaymentApplicationRequestValidator.isValid(app, "com.example.other", sent(new PaymentRequest(BigDecimal.ONE)));
            throw new AssertionError("no SecurityException");
        } catch (SecurityException expected) {
            // the caller lacks the payment permission
        }
    }
}
