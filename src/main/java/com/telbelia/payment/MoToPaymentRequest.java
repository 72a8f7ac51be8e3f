/*
 * Request for a MoTo payment, obtained only through fromIntent. It reads the bundle stored under
 * this class's name, the key AeviRequest.addToIntent uses, and inherits amount and currency access
 * from FinancialRequest.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * The MoToPaymentRequest is a request for a MoTo payment transaction.
 */
public class MoToPaymentRequest extends FinancialRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private MoToPaymentRequest(Bundle bundle) {
        super(bundle);
    }

    public static MoToPaymentRequest fromIntent(Intent intent) {
        return new MoToPaymentRequest(BundleHelper.getBundleExtra(intent, MoToPaymentRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_PAYMENT;
    }


}
