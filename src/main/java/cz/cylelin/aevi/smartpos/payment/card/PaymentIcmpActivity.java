/*
 * Connects the card payment screens to the headless controller. The controller registers one
 * Message per result id through dispatchMessage, and screens and dialogs answer through
 * onDialogResult, which sends the waiting message to its handler with the answer's parameters. The
 * controller also hands over the transaction and the receipt, which this activity keeps for
 * cancelling, printing and export. A payment ends either through finishPayment, which returns to
 * the dashboard, or through onPaymentCancel, which only finishes this activity.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.MenuItem;

import cz.cylelin.aevi.smartpos.controller.PaymentActivityController;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.ReceiptExportFragment;
import cz.cylelin.aevi.smartpos.payment.ReceiptPrintFragment;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Hosts a card transaction (purchase, refund, reversal, close batch, subtotal, receipt duplicate,
 * connection test). The headless {@link PaymentCardController} runs it with the terminal and shows
 * its screens; the activity keeps the receipt for printing and sending. A card transaction is
 * cancelled on the terminal only, so back is refused until it has a final state.
 */
public class PaymentIcmpActivity extends BaseActivity implements PaymentReceiptActivity {

    /**
     * Messages waiting for a screen or dialog result, keyed by Message.what, which is the result id.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<>();

    private PaymentActivityController activityController;

    private Transaction transaction;

    private TransactionReceipt receipt;

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // the controller shows the first screen itself
        return currentFragment;
    }

    /**
     * The controller gets the activity's extras (transactionIdDb, reverseId, cash_receipt_amounts,
     * title) as its arguments and is found again under its tag after recreation.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        activityController = new PaymentActivityController.PaymentIcmpActivityController(this);
        // A recreated activity finds the controller that the fragment manager kept under its tag,
        // so no second controller is added.
        if (getSupportFragmentManager().findFragmentByTag("paymentController") == null) {
            PaymentCardController controller = new PaymentCardController();
            controller.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(controller, "paymentController").commit();
        }
        // Callers may pass a string resource id as the title; without one, the title is the plain
        // payment string.
        setTitle(getIntent().getIntExtra("title", R.string.payment));
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        Message message = pendingMessages.get(what);
        // A result with no message waiting under its id is dropped.
        if (message != null) {
            // a sent Message is recycled, so a copy is kept for the next result with this id
            dispatchMessage(Message.obtain(message.getTarget(), message.what));
            // The parameters become msg.obj, which PaymentCardHandler unpacks as an Object[]; the
            // copy that was registered again first carries no parameters.
            message.obj = params;
            message.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // Only one message is kept per id, so a later message with the same what replaces the
        // earlier one.
        pendingMessages.put(message.what, message);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean isCalledByApi() {
        return false;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void printReceipt() {
        // Without a receipt yet, a print or export request (results 101 and 100 through
        // PaymentCardHandler) does nothing.
        if (receipt != null) {
            getSupportFragmentManager().beginTransaction().add(ReceiptPrintFragment.newInstance(receipt), "printFragment").commit();
        }
    }

    @Override
    public void exportReceipt() {
        if (receipt != null) {
            getSupportFragmentManager().beginTransaction().add(ReceiptExportFragment.newInstance(receipt), "receiptExportFragment")
                    .commit();
        }
    }

    @Override
    public void onUserCancel() {
        // transaction is null until the controller calls setTransaction, and it is passed on as it
        // is.
        activityController.onPaymentCancel(transaction);
    }

    @Override
    public void onPaymentCancel() {
        finish();
    }

    @Override
    public void finishPayment() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP returns to a dashboard already in the task and closes the activities above it;
        // finish() ends this activity even when no dashboard is below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The controller puts the card receipts on the screen itself.
     */
    @Override
    public void showReceipt(TransactionReceipt receipt) {
        setReceipt(receipt);
    }

    @Override
    public void setReceipt(TransactionReceipt receipt) {
        this.receipt = receipt;
    }

    @Override
    public void closeReceipt() {
        finishPayment();
    }

    @Override
    public void showNextReceipt() {
        finishPayment();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself; the activity controller
        // decides what happens, given the current transaction.
        activityController.onPaymentBack(transaction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onUserCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
