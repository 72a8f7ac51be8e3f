/*
 * Decides whether a caller's request may be processed: isValid picks a check by request type, and
 * each check first requires the caller package to hold the matching permission, then tests the
 * request's fields. A missing permission throws SecurityException, while a bad field is logged and
 * returns false, so callers must handle both outcomes.
 */
package com.telbelia.payment.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.CompletionRequest;
import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.MoToPaymentRequest;
import com.telbelia.payment.MoToRefundRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.PreAuthorisationRequest;
import com.telbelia.payment.RefundRequest;
import com.telbelia.payment.ReversalRequest;

import java.math.BigDecimal;

public final class PaymentApplicationRequestValidator {

    /**
     * Log tag for every rejection message below.
     */
    private static final String TAG = PaymentApplicationRequestValidator.class.getSimpleName();

    private PaymentApplicationRequestValidator() {
        // hiding constructor
    }

    /**
     * A null request throws IllegalArgumentException; any type other than the three handled ones
     * returns false. The FinancialRequest test comes first, so a request of that type is never
     * sent to the reversal or completion checks.
     */
    public static boolean isValid(Context context, String callerPackage, AeviRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // Fetched once and passed to whichever check runs, which queries permissions on it.
        PackageManager packageManager = context.getPackageManager();

        if (request instanceof FinancialRequest) {
            return validateFinancial(packageManager, callerPackage, (FinancialRequest) request);
        }
        else if (request instanceof ReversalRequest) {
            return validateReversal(packageManager, callerPackage, (ReversalRequest) request);
        }
        else if (request instanceof CompletionRequest) {
            return validateCompletion(packageManager, callerPackage, (CompletionRequest) request);
        }
        else {
            return false;
        }
    }

    /**
     * Same shape as validateReversal: permission first, then a non-null reference collection; an
     * empty collection still passes.
     */
    private static boolean validateCompletion(PackageManager packageManager, String callerPackage, CompletionRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.COMPLETION_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.COMPLETION_REQUEST");
        }

        if (request.getReferences() == null) {
            Log.e(TAG, "No Transaction references found");
            return false;
        }

        return true;
    }

    private static boolean validateFinancial(PackageManager packageManager, String callerPackage, FinancialRequest request) {
        // Amount must be strictly positive. Null, zero or negative fails here, before any
        // permission check, so an invalid amount returns false even for a caller without
        // permission.
        if (request.getAmount() == null || request.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            Log.e(TAG, "Amount should be larger than zero");
            return false;
        }

        // Scale counts digits after the point as written, e.g. 12.34 has scale 2 and passes, but
        // 12.340 has scale 3 and fails although its value is whole cents.
        if (request.getAmount().scale() > 2) {
            Log.e(TAG, "Amount should be in whole cents. Scale not be greater then 2");
            return false;
        }

        // These are separate ifs, not else-ifs, so a request matching several subtypes must pass
        // every matching check; a FinancialRequest matching none of them passes on the amount
        // checks alone.
        if (request instanceof PaymentRequest && !validatePayment(packageManager, callerPackage, (PaymentRequest) request)) {
            return false;
        }

        if (request instanceof RefundRequest && !validateRefund(packageManager, callerPackage, (RefundRequest) request)) {
            return false;
        }

        if (request instanceof MoToPaymentRequest && !validateMoToPayment(packageManager, callerPackage, (MoToPaymentRequest) request)) {
            return false;
        }

        if (request instanceof MoToRefundRequest && !validateMoToRefund(packageManager, callerPackage, (MoToRefundRequest) request)) {
            return false;
        }

        // True for any request that is not a pre-authorisation; otherwise the result of its
        // permission check.
        return !(request instanceof PreAuthorisationRequest) || validatePreAuthorisation(packageManager, callerPackage,
                                                                                        (PreAuthorisationRequest) request);
    }

    private static boolean validateMoToPayment(PackageManager packageManager, String callerPackage, MoToPaymentRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.MOTO_PAYMENT_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.MOTO_PAYMENT_REQUEST");
        }

        // The request cannot be null here, since isValid rejects null and the instanceof test
        // passed, so passing the permission check means success.
        return request != null;
    }

    private static boolean validateMoToRefund(PackageManager packageManager, String callerPackage, MoToRefundRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.MOTO_REFUND_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.MOTO_REFUND_REQUEST");
        }

        return request != null;
    }

    /**
     * Permission is checked before the cash-out and tip amounts, so a caller lacking it gets a
     * SecurityException even when those amounts are invalid.
     */
    private static boolean validatePayment(PackageManager packageManager, String callerPackage, PaymentRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.PAYMENT_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.PAYMENT_REQUEST");
        }

        // Cash-out and tip may be zero but not null or negative, and each must have a scale of at
        // most 2, e.g. a tip of 1.5 passes and 0.125 fails.
        if (request.getCashOutAmount() == null || request.getCashOutAmount().compareTo(BigDecimal.ZERO) < 0) {
            Log.e(TAG, "Cash-out amount should zero, or larger");
            return false;
        }

        if (request.getCashOutAmount().scale() > 2) {
            Log.e(TAG, "Cash-out amount should be in whole cents");
            return false;
        }

        if (request.getTipAmount() == null || request.getTipAmount().compareTo(BigDecimal.ZERO) < 0) {
            Log.e(TAG, "Tipping amount should zero, or larger");
            return false;
        }

        if (request.getTipAmount().scale() > 2) {
            Log.e(TAG, "Tipping amount should be in whole cents");
            return false;
        }

        return true;
    }

    private static boolean validatePreAuthorisation(PackageManager packageManager, String callerPackage, PreAuthorisationRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.PRE_AUTHORISATION_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.PRE_AUTHORISATION_REQUEST");
        }

        return request != null;
    }

    private static boolean validateRefund(PackageManager packageManager, String callerPackage, RefundRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.REFUND_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.REFUND_REQUEST");
        }

        return request != null;
    }

    private static boolean validateReversal(PackageManager packageManager, String callerPackage, ReversalRequest request) {
        if (packageManager.checkPermission("com.telbelia.permission.REVERSAL_REQUEST", callerPackage) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Caller must have permission: com.telbelia.permission.REVERSAL_REQUEST");
        }

        // Only a null reference collection fails; its contents are not inspected.
        if (request.getReferences() == null) {
            Log.e(TAG, "No Transaction references found");
            return false;
        }

        return true;
    }
}
