package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleWrapper;

/**
 * An AeviRequest is a request from a client application to perform payment processing functions.
 * The request classes are simple data access objects backed by a bundle. To allow for ease of use
 * every AeviRequest can be added to a {@link android.content.Intent} and parsed from one.
 */
public abstract class AeviRequest extends BundleWrapper {

    /**
     * Resolves to com.telbelia.payment, so REQUEST_KEY is "com.telbelia.payment.REQUEST".
     */
    public static final String PACKAGE_NAME = AeviRequest.class.getPackage().getName();
    /** Key for the request Intent */
    public static final String REQUEST_KEY = PACKAGE_NAME + ".REQUEST";

    protected AeviRequest() {

    }

    protected AeviRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Reads the AeviRequest from the {@link android.content.Intent}.
     *
     * @param intent The payment intent.
     * @return the AeviRequest.
     * @throws AeviRequestDataMissingException if the intent holds no known request type.
     */
    public static AeviRequest parseFromIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }
        AeviRequest req;
        // Each extra is keyed by the request's class name, matching addToIntent.
        if (intent.hasExtra(PaymentRequest.class.getName())) {
            req = PaymentRequest.fromIntent(intent);
        } else if (intent.hasExtra(RefundRequest.class.getName())) {
            req = RefundRequest.fromIntent(intent);
        } else if (intent.hasExtra(MoToPaymentRequest.class.getName())) {
            req = MoToPaymentRequest.fromIntent(intent);
        } else if (intent.hasExtra(MoToRefundRequest.class.getName())) {
            req = MoToRefundRequest.fromIntent(intent);
        } else if (intent.hasExtra(ReversalRequest.class.getName())) {
            req = ReversalRequest.fromIntent(intent);
        } else if (intent.hasExtra(PreAuthorisationRequest.class.getName())) {
            req = PreAuthorisationRequest.fromIntent(intent);
        } else if (intent.hasExtra(CompletionRequest.class.getName())) {
            req = CompletionRequest.fromIntent(intent);
        } else {
            throw new AeviRequestDataMissingException("No known request type found.");
        }
        return req;
    }

    public abstract TransactionType getTransactionType();

    /**
     * Adds the parameters stored in this AeviRequest sub type to the Intent for dispatching.
     *
     * @param intent The {@link android.content.Intent} the payment information shall be added to.
     */
    public void addToIntent(Intent intent) {
        // The key is the runtime class name, so a subclass not listed in parseFromIntent cannot be
        // parsed back.
        intent.putExtra(this.getClass().getName(), getBundle());
    }

}
