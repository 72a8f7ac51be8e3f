/*
 * Decides what the payment screen does when the user cancels or goes back, in three variants that
 * differ in how an unfinished transaction is handled. Each controller keeps only a weak reference
 * to the activity and does nothing once it has been collected. When a transaction has no final
 * state, a yes/no warning dialog is shown carrying a numeric code. The nested handler maps codes
 * 100, 101 and 102 to closing the screen by cancel or finish. In the cash and MCM variants it
 * first deletes or reverses the transaction stashed in a static pendingTransaction field.
 */
package cz.cylelin.aevi.smartpos.controller;

import android.os.Handler;
import android.os.Message;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.PaymentMethodEnum;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;

import java.lang.ref.WeakReference;

/**
 * Interface for controller to manage behaviour of {@link PaymentActivity}.
 */
public interface PaymentActivityController {

    /**
     * Handles cancelling of the payment.
     *
     * @param transaction transaction processed in payment activity
     */
    void onPaymentCancel(Transaction transaction);

    /**
     * Handles leaving the payment by going back.
     *
     * @param transaction transaction processed in payment activity
     */
    void onPaymentBack(Transaction transaction);

    /**
     * Implementation of {@link PaymentActivityController} for cash payment.
     */
    public static class PaymentCashActivityController implements PaymentActivityController {

        /**
         * Turns a message code into an action on the activity: 102 deletes the stashed transaction
         * if there is one and then cancels, 100 only cancels, and 101 finishes. Every branch
         * clears the stash before calling the activity.
         */
        static class PaymentCashHandler extends Handler {

            /**
             * A strong reference to the owning controller; the activity itself is reached only
             * through the controller's weak reference.
             */
            final PaymentCashActivityController controller;

            PaymentCashHandler ( PaymentCashActivityController controller ) {
                this.controller = controller;
            }

            @Override
            public void handleMessage(Message msg) {
                // If the activity has already been garbage collected, the message is dropped and
                // the stashed transaction is not cleared.
                PaymentActivity activity = controller.activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                    case(102):
                        if (PaymentCashActivityController.pendingTransaction != null) {
                            controller.persistTransaction(activity, PaymentCashActivityController.pendingTransaction);
                        }
                        // Cleared even when nothing was deleted, so the static stash does not
                        // outlive the dialog answer it belonged to.
                        PaymentCashActivityController.pendingTransaction = null;
                        activity.onPaymentCancel();
                        break;
                    case(100):
                        PaymentCashActivityController.pendingTransaction = null;
                        activity.onPaymentCancel();
                        break;
                    case(101):
                        PaymentCashActivityController.pendingTransaction = null;
                        activity.finishPayment();
                        break;
                    }
                }
            }
        }

        /**
         * Weak, so neither the controller nor its handler keeps a destroyed activity alive; the
         * methods that read it check get() for null first.
         */
        final WeakReference<PaymentActivity> activityRef;
        private final Handler handler;
        /**
         * Static, so one value is shared by every cash controller instance: onPaymentCancel stores
         * the unfinished transaction before showing the dialog, and the handler reads and clears
         * it when a code arrives.
         */
        static Transaction pendingTransaction;

        public PaymentCashActivityController(PaymentActivity activity) {
            this.activityRef = new WeakReference<PaymentActivity>(activity);
            handler = new PaymentCashHandler(this);
            // obtainMessage binds each message to this controller's handler with the given code,
            // so a message sent on by the activity ends up in handleMessage above.
            activity.dispatchMessage(handler.obtainMessage(102));
            activity.dispatchMessage(handler.obtainMessage(100));
        }

        /**
         * Hands a transaction without final state over to the transactions provider.
         *
         * @param activity payment activity
         * @param transaction transaction processed in payment activity
         */
        final void persistTransaction(PaymentActivity activity, Transaction transaction) {
            // Removes the record rather than saving it: an unfinished transaction is deleted
            // through a provider built on the activity's context, while null or final transactions
            // are left alone.
            if (transaction != null && !transaction.hasFinalState()) {
                TransactionsProvider provider = new TransactionsProvider(activity.getActivityContext());
                provider.delete(transaction);
            }
        }

        @Override
        public void onPaymentCancel(Transaction transaction) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                // An unfinished transaction needs confirmation, so it is stashed and a yes/no
                // warning is shown with code 102, the code the handler treats as
                // delete-then-cancel. With a null or final transaction the screen is cancelled at
                // once and the stash is emptied.
                if (transaction != null && !transaction.hasFinalState()) {
                    pendingTransaction = transaction;
                    MessageDialogFragment.newInstanceWithTexts(
                            activity.getActivityContext().getString(R.string.warning),
                            activity.getActivityContext().getString(R.string.warning_transaction_cancel_text),
                            0, 102, -1, R.string.yes, R.string.no).show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    pendingTransaction = null;
                    activity.onPaymentCancel();
                }
            }
        }

        @Override
        public void onPaymentBack(Transaction transaction) {
            // For cash payments, going back behaves exactly like cancelling, including the
            // confirmation dialog and the deletion on code 102.
            onPaymentCancel(transaction);
        }
    }

    /**
     * Implementation of {@link PaymentActivityController} for ICMP payment.
     */
    public static class PaymentIcmpActivityController implements PaymentActivityController {

        /**
         * Handles only code 100 (cancel) and code 101 (finish). This variant keeps no stashed
         * transaction, so a confirmed dialog never changes the transaction itself.
         */
        static class PaymentIcmpHandler extends Handler {

            final PaymentIcmpActivityController controller;

            PaymentIcmpHandler ( PaymentIcmpActivityController controller ) {
                this.controller = controller;
            }

            @Override
            public void handleMessage(Message msg) {
                PaymentActivity activity = controller.activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                    case(100):
                        activity.onPaymentCancel();
                        break;
                    case(101):
                        activity.finishPayment();
                        break;
                    }
                }
            }
        }

        final WeakReference<PaymentActivity> activityRef;
        private final Handler handler;

        public PaymentIcmpActivityController(PaymentActivity activity) {
            this.activityRef = new WeakReference<PaymentActivity>(activity);
            handler = new PaymentIcmpHandler(this);
            // Codes 100 and 101 here match the two cases of PaymentIcmpHandler.
            activity.dispatchMessage(handler.obtainMessage(100));
            activity.dispatchMessage(handler.obtainMessage(101));
        }

        @Override
        public void onPaymentCancel(Transaction transaction) {
            PaymentActivity activity = activityRef.get();
            // A null transaction is ignored entirely here, whereas onPaymentBack treats null like
            // a final transaction and finishes the payment.
            if (activity != null && transaction != null) {
                if (!transaction.hasFinalState()) {
                    // Card transactions get a different warning text, built by newInstance without
                    // the handler code or yes/no labels. Other payment methods get the yes/no
                    // warning wired to code 100, which cancels.
                    if (transaction.getPaymentMethod() == PaymentMethodEnum.CARD) {
                        MessageDialogFragment.newInstance(
                                activity.getActivityContext().getString(R.string.warning),
                                activity.getActivityContext().getString(R.string.warning_transaction_cancel_use_eft),
                                0).show(activity.getSupportFragmentManager(), "dialog");

                    } else {
                        MessageDialogFragment.newInstanceWithTexts(
                                activity.getActivityContext().getString(R.string.warning),
                                activity.getActivityContext().getString(R.string.warning_transaction_cancel_text),
                                0, 100, -1, R.string.yes, R.string.no).show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else if (transaction.getTransactionType() == TransactionTypeEnum.PURCHASE) {
                    activity.onPaymentCancel();
                } else {
                    activity.finishPayment();
                }
            }
        }

        @Override
        public void onPaymentBack(Transaction transaction) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                // Same split as onPaymentCancel, but the confirmed non-card case uses code 101, so
                // leaving by back finishes the payment instead of cancelling it.
                if (transaction != null && !transaction.hasFinalState()) {
                    if (transaction.getPaymentMethod() == PaymentMethodEnum.CARD) {
                        MessageDialogFragment.newInstance(activity.getActivityContext().getString(R.string.warning),
                                activity.getActivityContext().getString(R.string.warning_transaction_cancel_use_eft),
                                0).show(activity.getSupportFragmentManager(), "dialog");
                    } else {
                        MessageDialogFragment.newInstanceWithTexts(activity.getActivityContext().getString(R.string.warning),
                                activity.getActivityContext().getString(R.string.warning_transaction_cancel_text),
                                0, 101, -1, R.string.yes, R.string.no).show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else {
                    activity.finishPayment();
                }
            }
        }

    }

    /**
     * Implementation of {@link PaymentActivityController} for MCM payment; a cancelled transaction is reversed.
     */
    public static class PaymentMcmActivityController implements PaymentActivityController {

        /**
         * Like the cash handler, but the transaction is reversed instead of deleted. Code 101 also
         * reverses before finishing, because onPaymentBack confirms an unfinished MCM transaction
         * with 101.
         */
        static class PaymentMcmHandler extends Handler {

            final PaymentMcmActivityController controller;

            PaymentMcmHandler (PaymentMcmActivityController controller) {
                this.controller = controller;
            }

            @Override
            public void handleMessage(Message msg) {
                PaymentActivity activity = controller.activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case(102):
                            if (PaymentMcmActivityController.pendingTransaction != null) {
                                controller.reverseTransaction(activity, PaymentMcmActivityController.pendingTransaction);
                            }
                            PaymentMcmActivityController.pendingTransaction = null;
                            activity.onPaymentCancel();
                            break;
                        case(100):
                            PaymentMcmActivityController.pendingTransaction = null;
                            activity.onPaymentCancel();
                            break;
                        case(101):
                            if (PaymentMcmActivityController.pendingTransaction != null) {
                                controller.reverseTransaction(activity, PaymentMcmActivityController.pendingTransaction);
                            }
                            PaymentMcmActivityController.pendingTransaction = null;
                            activity.finishPayment();
                            break;
                    }
                }
            }

        }

        final WeakReference<PaymentActivity> activityRef;
        private final Handler handler;
        /**
         * Static and separate from the cash controller's field. showCancelDialog sets it, and the
         * handler consumes and clears it.
         */
        static Transaction pendingTransaction;

        public PaymentMcmActivityController(PaymentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            handler = new PaymentMcmHandler(this);
            activity.dispatchMessage(handler.obtainMessage(102));
            activity.dispatchMessage(handler.obtainMessage(100));
            activity.dispatchMessage(handler.obtainMessage(101));
        }

        /**
         * Marks an unfinished transaction as a reversal instead of deleting it. The state becomes
         * REVERSAL, the reversal flag is set, the header loses its document number and is saved,
         * and then the transaction is updated. Null or final transactions are left untouched.
         */
        final void reverseTransaction(PaymentActivity activity, Transaction transaction) {
            if (transaction != null && !transaction.hasFinalState()) {
                TransactionsProvider provider = new TransactionsProvider(activity.getActivityContext());
                // State and flag are set before provider.update, so the stored transaction carries
                // both.
                transaction.setState(TransactionStatesEnum.REVERSAL);
                transaction.setReversal(true);
                // remove document number if transaction is reversed
                if (transaction.getDocumentHeader() != null) {
                    transaction.getDocumentHeader().setDocumentNumber(null);
                    DocumentHeaderProvider headerProvider = new DocumentHeaderProvider(activity.getActivityContext());
                    // The header is saved through its own provider before the transaction update
                    // below.
                    headerProvider.updateHeader(transaction.getDocumentHeader());
                }
                provider.update(transaction);
            }
        }

        /**
         * Stashes the transaction before showing the dialog, so the handler can find it when the
         * chosen code arrives. requestCode chooses cancel (102) or finish (101) after the
         * reversal.
         */
        private void showCancelDialog(PaymentActivity activity, Transaction transaction, int requestCode) {
            pendingTransaction = transaction;
            MessageDialogFragment.newInstanceWithTexts(
                    activity.getActivityContext().getString(R.string.warning),
                    activity.getActivityContext().getString(R.string.warning_transaction_cancel_text),
                    0, requestCode, -1, R.string.yes, R.string.no).show(activity.getSupportFragmentManager(), "dialog");
        }

        @Override
        public void onPaymentCancel(Transaction transaction) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                if (transaction != null && !transaction.hasFinalState()) {
                    // 102 leads the handler to reverse the stashed transaction and then cancel the
                    // screen.
                    showCancelDialog(activity, transaction, 102);
                } else {
                    pendingTransaction = null;
                    activity.onPaymentCancel();
                }
            }
        }

        @Override
        public void onPaymentBack(Transaction transaction) {
            PaymentActivity activity = activityRef.get();
            if (activity != null) {
                if (transaction != null && !transaction.hasFinalState()) {
                    showCancelDialog(activity, transaction, 101);
                } else {
                    // Clearing here discards a transaction left stashed by an earlier dialog, so a
                    // later code cannot reverse it.
                    pendingTransaction = null;
                    activity.finishPayment();
                }
            }
        }
    }

}
