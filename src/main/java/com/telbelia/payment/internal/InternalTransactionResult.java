/*
 * Builds a transaction result inside its bundle and hands it to an Intent. The constructor fills
 * every field with a default, so a result sent unchanged reads as cancelled with no error, blank
 * IDs and the creation time.
 */
package com.telbelia.payment.internal;

import android.content.Intent;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.payment.TransactionErrorCode;
import com.telbelia.payment.TransactionResult;
import com.telbelia.payment.TransactionResult.ResultOption;
import com.telbelia.payment.TransactionStatus;

import java.util.Date;

public class InternalTransactionResult extends TransactionResult {

    public InternalTransactionResult() {
        setErrorCode(TransactionErrorCode.NONE);
        setStatus(TransactionStatus.CANCELLED); // Defaults to cancelled
        setMerchantId("");
        setTerminalId("");
        setTimeStamp(new Date());
    }

    public void putIntoIntent(Intent intent) {
        // The extra's key is TransactionResult's class name, so the receiving side must read the
        // bundle under that exact key.
        intent.putExtra(TransactionResult.class.getName(), getBundle());
    }

    public void setErrorCode(TransactionErrorCode errorCode) {
        BundleHelper.putEnum(
                getBundle(),
                ResultOption.TRANSACTION_ERROR_CODE, errorCode);
    }

    public void setStatus(TransactionStatus transactionStatus) {
        BundleHelper.putEnum(
                getBundle(),
                ResultOption.TRANSACTION_STATUS, transactionStatus);
    }

    public void setMerchantId(String merchantId) {
        BundleHelper.putString(
                getBundle(),
                ResultOption.MERCHANT_ID, merchantId);
    }

    public void setTimeStamp(Date timeStamp) {
        // Stored as a long of epoch milliseconds under the option's name(); a null date throws
        // NullPointerException.
        getBundle().putLong(ResultOption.TIME_STAMP.name(), timeStamp.getTime());
    }

    public void setTerminalId(String terminalId) {
        // Unlike setMerchantId, a null terminal ID is refused here.
        if (terminalId == null) {
            throw new IllegalArgumentException("Terminal ID may not be set to null");
        }
        BundleHelper.putString(getBundle(), ResultOption.TERMINAL_ID, terminalId);
    }
}
