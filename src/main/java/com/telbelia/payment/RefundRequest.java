/*
 * Request to refund an amount. Its private constructor makes fromIntent the only way to obtain
 * one, reading the bundle under this class's name as written by AeviRequest.addToIntent.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * The RefundRequest is a request for a refund of an amount.
 */
public class RefundRequest extends FinancialRequest {

    public final static Version VERSION = new Version(1, 0, 0);

    private RefundRequest(Bundle bundle) {
        super(bundle);
    }

    public static RefundRequest fromIntent(Intent intent) {
        return new RefundRequest(BundleHelper.getBundleExtra(intent, RefundRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.REFUND;
    }

}
