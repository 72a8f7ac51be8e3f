/*
 * Plain bus event that closes the overview screen and carries what the payment screen needs: the
 * stored transaction's id, the payment method, the request and an optional title resource. A
 * cancellation is marked by transactionId 0 and a null payment method, so receivers must check
 * those before they use the rest.
 */
package cz.cylelin.aevi.smartpos.bus;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.PaymentMethodEnum;

/**
 * The overview screen is done: a transaction was stored for the chosen payment method, or the
 * user cancelled (transaction id 0, no payment method).
 */
public class OverviewFragmentFinished {

    /**
     * Database id of the stored transaction, 0 when none was stored.
     */
    public final int transactionId;

    public final PaymentMethodEnum paymentMethod;

    public final TransactionRequest transactionRequest;

    /**
     * Title of the payment screen, 0 for the default.
     */
    public final int titleRes;

    public OverviewFragmentFinished(int transactionId, PaymentMethodEnum paymentMethod,
            TransactionRequest transactionRequest, int titleRes) {
        this.transactionId = transactionId;
        this.paymentMethod = paymentMethod;
        this.transactionRequest = transactionRequest;
        this.titleRes = titleRes;
    }
}
