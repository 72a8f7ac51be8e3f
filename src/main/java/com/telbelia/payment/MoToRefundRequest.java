/*
 * MoTo refund request. Its private constructor leaves fromIntent as the only way to obtain one,
 * reading the bundle filed under this class's name by AeviRequest.addToIntent; amount and currency
 * come from FinancialRequest.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * The MoToRefundRequest is a request for a MoTo refund transaction.
 */

public class MoToRefundRequest extends FinancialRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private MoToRefundRequest(Bundle bundle) {
        super(bundle);
    }

    public static MoToRefundRequest fromIntent(Intent intent) {
        return new MoToRefundRequest(BundleHelper.getBundleExtra(intent, MoToRefundRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_REFUND;
    }

}
