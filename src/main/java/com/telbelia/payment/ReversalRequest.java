package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * A ReversalRequest is a request to undo a previous transaction, identified by its transaction references.
 */
public class ReversalRequest extends AeviRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private enum RequestOption {
        REFERENCE_NUMBERS
    }

    private ReversalRequest(Bundle bundle) {
        super(bundle);
    }

    public static ReversalRequest fromIntent(Intent intent) {
        return new ReversalRequest(BundleHelper.getBundleExtra(intent, ReversalRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.REVERSAL;
    }

    /**
     * @return The transaction reference to reverse.
     */
    public TransactionReferences getReferences() {
        // Same key name as CompletionRequest, but the enum is a separate private one.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

}
