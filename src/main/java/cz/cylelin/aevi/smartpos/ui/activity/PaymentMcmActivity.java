/*
 * Keeps the transaction and receipt across recreation through the saved state bundle. Dialog
 * answers reach handler messages that fragments register with dispatchMessage. User cancel, back
 * and the home button all go to the MCM controller with the current transaction. printReceipt and
 * exportReceipt need a receipt stored by showReceipt or setReceipt first, and finishing returns to
 * the dashboard.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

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
import cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmReceiptFragment;

/**
 * Hosts an MCM payment: the QR code of the registered payment while its state is polled, then the
 * receipt. Leaving a payment that has no final state yet goes through the
 * {@link PaymentActivityController.PaymentMcmActivityController}, which marks it for reversal.
 */
public class PaymentMcmActivity extends BaseActivity implements PaymentReceiptActivity {

    /**
     * Messages waiting for a dialog answer, keyed by Message.what, which doubles as the dialog id.
     */
    private final SparseArray<Message> pendingMessages = new SparseArray<Message>(3);

    private PaymentActivityController paymentActivityController;

    private Transaction transaction;

    private TransactionReceipt transactionReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is rebuilt on every creation and receives this activity as the
        // PaymentActivity it reports to.
        paymentActivityController = new PaymentActivityController.PaymentMcmActivityController(this);
        // Only on recreation are the transaction and receipt read back; on a first start both stay
        // null until a fragment or showReceipt sets them.
        if (savedInstanceState != null) {
            transaction = savedInstanceState.getParcelable("transaction");
            transactionReceipt = savedInstanceState.getParcelable("receipt");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are written as well, so both keys always exist and a recreated screen gets
        // null back rather than nothing.
        outState.putParcelable("transaction", transaction);
        outState.putParcelable("receipt", transactionReceipt);
    }

    @Override
    protected Object resolveFragment(Object currentFragment) {
        // The QR code fragment gets the activity's extras (transactionIdDb, transaction_request,
        // cash_receipt_amounts) as its arguments; a fragment kept across recreation stays.
        return currentFragment != null ? currentFragment : new PaymentMcmFragment();
    }

    @Override
    public void onDialogResult(int what, Object... params) {
        // Only codes registered earlier through dispatchMessage are answered; an unknown code is
        // silently ignored.
        Message message = pendingMessages.get(what);
        if (message != null) {
            // A Message cannot be sent twice, so a fresh copy is registered before it is sent.
            dispatchMessage(Message.obtain(message.getTarget(), message.what));
            // The handler receives the dialog parameters as an Object array in obj, which is empty
            // when the dialog passed none.
            message.obj = params;
            message.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // One message per code: a later registration with the same what replaces the earlier one,
        // which is how the fresh copy made in onDialogResult takes over.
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
        // Precondition: showReceipt or setReceipt has run; the receipt also survives recreation
        // through the saved bundle.
        if (transactionReceipt == null) {
            throw new IllegalStateException("printReceipt called when receipt is null");
        }
        // The print fragment is added without a container under the tag printFragment and gets the
        // receipt through newInstance.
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
        // The controller decides what cancelling means for the current transaction, which is still
        // null if no fragment has set it yet.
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
        // CLEAR_TOP brings an existing dashboard forward and closes the activities above it;
        // finish() still ends this screen if no dashboard is on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showReceipt(TransactionReceipt receipt) {
        // The receipt is stored before the fragment switch so print and export work from the
        // receipt screen, which also gets the transaction kept here.
        setReceipt(receipt);
        replaceFragment(PaymentMcmReceiptFragment.newInstance(transaction, receipt));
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
        // An MCM payment has one receipt only.
        closeReceipt();
    }

    @Override
    public void onBackPressed() {
        // Back never reaches the superclass; the controller alone decides what happens, given the
        // current transaction.
        paymentActivityController.onPaymentBack(transaction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button counts as a user cancel, not as plain navigation.
        if (item.getItemId() == android.R.id.home) {
            onUserCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
