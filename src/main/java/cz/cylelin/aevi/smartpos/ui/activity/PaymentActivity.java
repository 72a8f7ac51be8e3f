/*
 * Lets fragments and controllers drive a payment without knowing the concrete screen: they store
 * the transaction on it, ask for receipt output and end the payment. Cancelling takes two steps.
 * onUserCancel is the user's request, which the MCM implementation hands to its controller, while
 * onPaymentCancel and finishPayment close the screen.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;

/**
 * Activity hosting a payment. Its fragments and controllers hand it the transaction, ask it to print
 * or export the receipt and end the payment through it; the codes of their dialogs come back to it
 * as a {@link DialogButtonRouter}.
 */
public interface PaymentActivity extends DialogButtonRouter {

    Context getActivityContext();

    FragmentManager getSupportFragmentManager();

    /**
     * True when the payment was requested by another application, which then gets the result.
     */
    boolean isCalledByApi();

    /**
     * Whether the user may still abandon the payment; the MCM implementation always answers true.
     */
    boolean isCancellable();

    void setTransaction(Transaction transaction);

    void printReceipt();

    void exportReceipt();

    void onUserCancel();

    /**
     * Ends the payment as cancelled.
     */
    void onPaymentCancel();

    /**
     * Ends the payment as done.
     */
    void finishPayment();
}
