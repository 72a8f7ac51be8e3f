/*
 * Request to pre-authorise an amount, obtained only through fromIntent from the bundle extra keyed
 * by this class's name, the key AeviRequest.addToIntent writes. Amount and currency come from
 * FinancialRequest.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * The PreAuthorisationRequest is a request to pre-authorise an amount.
 */
public class PreAuthorisationRequest extends FinancialRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private PreAuthorisationRequest(Bundle bundle) {
        super(bundle);
    }

    public static PreAuthorisationRequest fromIntent(Intent intent) {
        return new PreAuthorisationRequest(BundleHelper.getBundleExtra(intent, PreAuthorisationRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PRE_AUTHORISATION;
    }

}
