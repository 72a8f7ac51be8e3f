/*
 * Keeps the transaction and receipt of a cash payment across recreation through the saved instance
 * state. It creates the ReturnCashController only on a fresh start and looks it up again by tag
 * afterwards. Fragments reach the activity as PaymentControllerProvider and
 * PaymentReceiptActivity: the controller finishes the payment and calls showReceipt, after which
 * printing, export and closing all work on the stored receipt. Dialog answers are routed back to
 * Messages registered through dispatchMessage. Cancel and back are decided by the
 * PaymentActivityController, and finishing returns to the dashboard.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.MenuItem;

import cz.cylelin.aevi.smartpos.controller.PaymentActivityController;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.PaymentControllerProvider;
import cz.cylelin.aevi.smartpos.payment.ReceiptExportFragment;
import cz.cylelin.aevi.smartpos.payment.ReceiptPrintFragment;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.DashboardActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseControllerFragment;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Hosts a cash payment: the {@link ReturnCashController} shows the received and returned amounts
 * (or the overview of a money-back sale), then the cash receipt. Leaving a payment that has no
 * final state yet goes through the {@link PaymentActivityController.PaymentCashActivityController},
 * which drops the stored transaction.
 */
public class PaymentCashActivity extends BaseActivity implements PaymentReceiptActivity, PaymentControllerProvider {

    /**
     * Messages waiting for a dialog answer, keyed by Message.what, which doubles as the dialog id.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<Message>(3);

    /**
     * Created anew in every onCreate, so it is not kept across recreation; it decides what back
     * and cancel do with the current transaction.
     */
    private PaymentActivityController paymentActivityController;

    private BaseControllerFragment controllerFragment;

    private Transaction transaction;

    private TransactionReceipt transactionReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentActivityController = new PaymentActivityController.PaymentCashActivityController(this);
        if (savedInstanceState != null) {
            // Restores what setTransaction and setReceipt stored before recreation; either may be
            // null if it was never set.
            transaction = savedInstanceState.getParcelable("transaction");
            transactionReceipt = savedInstanceState.getParcelable("receipt");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("transaction", transaction);
        outState.putParcelable("receipt", transactionReceipt);
    }

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // On a fresh start nothing is shown here; the controller added in onContentReady shows
        // its own fragment.
        return currentFragment;
    }

    /**
     * The controller gets the activity's extras (transactionIdDb, transaction_request,
     * cash_receipt_amounts, title) as its arguments. It has no view and is added under the
     * "paymentController" tag, where it is found again after recreation.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // The controller is only added when there is no saved state. After recreation the fragment
        // manager restores it, and getControllerFragment finds it by tag because the field starts
        // out null.
        if (savedInstanceState == null) {
            // The id comes from the transactionIdDb extra and falls back to 0 when the extra is
            // absent.
            Transaction stored = new TransactionsProvider(this).getById(getIntent().getIntExtra("transactionIdDb", 0));
            CashReceiptAmounts amounts = getIntent().getParcelableExtra("cash_receipt_amounts");
            controllerFragment = ReturnCashController.newInstance(stored, amounts, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(controllerFragment, "paymentController").commit();
        }
    }

    @Override
    public BaseControllerFragment getControllerFragment() {
        if (controllerFragment == null) {
            // Lazily recovers the restored controller after recreation; this stays null if the
            // fragment was never added.
            controllerFragment = (BaseControllerFragment) getSupportFragmentManager().findFragmentByTag("paymentController");
        }
        return controllerFragment;
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        // Only a what registered through dispatchMessage is answered; results for any other id are
        // ignored.
        Message message = pendingMessages.get(what);
        if (message != null) {
            // A Message cannot be sent twice, so a fresh copy is registered before it is sent.
            dispatchMessage(Message.obtain(message.getTarget(), message.what));
            // The registered original is the one sent. The fresh copy keeps only its target and
            // what, so any arg or obj of the original is lost for later answers.
            message.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // Registering the same what again replaces the earlier message.
        pendingMessages.put(message.what, message);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean isCalledByApi() {
        // Payments requested by other applications are hosted by ApiRequestActivity.
        return false;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void printReceipt() {
        if (transactionReceipt == null) {
            // Printing and export both require setReceipt or showReceipt to have stored a receipt
            // first; otherwise they throw.
            throw new IllegalStateException("printReceipt called when receipt is null");
        }
        getSupportFragmentManager().beginTransaction()
                .add(ReceiptPrintFragment.newInstance(transactionReceipt), "printFragment").commit();
    }

    @Override
    public void exportReceipt() {
        if (transactionReceipt == null) {
            throw new IllegalStateException("exportReceipt called when receipt is null");
        }
        getSupportFragmentManager().beginTransaction()
                .add(ReceiptExportFragment.newInstance(transactionReceipt), "receiptExportFragment").commit();
    }

    @Override
    public void onUserCancel() {
        // Passes the transaction last set, which is null until a fragment has called
        // setTransaction or state was restored.
        paymentActivityController.onPaymentCancel(transaction);
    }

    @Override
    public void onPaymentCancel() {
        // Back to the overview, where the payment can be started again.
        finish();
    }

    @Override
    public void finishPayment() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP brings an existing dashboard to the front and finishes the activities above
        // it; finish() also ends this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The receipt is null when the country makes no cash receipts; the screen then shows the
     * amount only. The transaction shown is the controller's, which the payment has approved.
     */
    @Override
    public void showReceipt(TransactionReceipt receipt) {
        setReceipt(receipt);
        // Overwrites the transaction set earlier by fragments with the one held by the
        // controller's return UI; the cast requires the controller fragment to be a
        // ReturnCashController.
        transaction = ((ReturnCashController) getControllerFragment()).getReturnUi().getTransaction();
        // The caller can override the receipt screen's title through the title extra; without it,
        // the payment title is used.
        int title = getIntent().getIntExtra("title", R.string.title_activity_payment);
        replaceFragment(PaymentCashReceiptFragment.newInstance(transaction, receipt, title));
    }

    @Override
    public void setReceipt(TransactionReceipt receipt) {
        this.transactionReceipt = receipt;
    }

    @Override
    public void closeReceipt() {
        finishPayment();
    }

    @Override
    public void showNextReceipt() {
        // A cash payment has one receipt only.
        closeReceipt();
    }

    @Override
    public void onBackPressed() {
        // Back never simply pops fragments; the PaymentActivityController decides what happens,
        // given the current transaction.
        paymentActivityController.onPaymentBack(transaction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home (up) button is treated as a user cancel, not as back.
            onUserCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
