package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;

/**
 * A CompletionRequest is a request to complete a previous PreAuthorisation, identified by its
 * transaction references.
 */
public class CompletionRequest extends AeviRequest {

    private enum RequestOption {
        REFERENCE_NUMBERS
    }

    private CompletionRequest(Bundle bundle) {
        super(bundle);
    }

    public static CompletionRequest fromIntent(Intent intent) {
        return new CompletionRequest(BundleHelper.getBundleExtra(intent, CompletionRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.COMPLETION;
    }

    /**
     * @return The transaction reference identifying the PreAuthorisation that shall be completed.
     */
    public TransactionReferences getReferences() {
        // A missing references bundle yields an empty TransactionReferences rather than null.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

}
