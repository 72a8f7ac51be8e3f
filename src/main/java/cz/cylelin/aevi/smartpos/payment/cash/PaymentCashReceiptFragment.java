/*
 * Shows the final state of a completed cash payment: the amount, an optional receipt, and a "done"
 * bar with buttons to send or print the receipt. newInstance stores the transaction, receipt and
 * title in the arguments bundle, and onCreate, onCreateView and getTitleRes read them back from
 * there. The click handlers do no work themselves; they delegate to the hosting PaymentActivity,
 * which onCreate also gives the transaction to.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.bus.TransactionDone;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

/**
 * Presentation logic of payment cash-receipt screen.
 */
public class PaymentCashReceiptFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView and carried in the TransactionDone event by
     * onConfirm; it stays null until the view has been created.
     */
    private Transaction transaction;

    /**
     * These fields are package-visible rather than private so
     * PaymentCashReceiptFragment$$ViewInjector can assign and clear them.
     */
    TextView priceTextView;
    ReceiptView receiptView;
    View sendButton;
    View printButton;
    View transactionStateLayout;
    TextView transactionStateText;
    View transactionStateArrow;
    View transactionStateProgress;

    /**
     * title is a string resource id. A null receipt is allowed and makes onCreateView hide the
     * receipt view.
     */
    public static PaymentCashReceiptFragment newInstance(Transaction transaction, TransactionReceipt receipt, int title) {
        PaymentCashReceiptFragment fragment = new PaymentCashReceiptFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("transaction", transaction);
        bundle.putParcelable("cash_receipt", receipt);
        bundle.putInt("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * getActivity returns null once the fragment is detached, so a late click does nothing instead
     * of failing.
     */
    public void onSend() {
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if (paymentActivity != null) {
            // send transaction receipt
            paymentActivity.exportReceipt();
        }
    }

    public void onPrint() {
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if (paymentActivity != null) {
            // print transaction receipt
            paymentActivity.printReceipt();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_cash_receipt, container, false);
        Views.inject(this, view);

        // get cash receipt
        TransactionReceipt cashReceipt = getArguments().getParcelable("cash_receipt");
        // The send button is made visible only in the branch where a receipt exists to be sent.
        if (cashReceipt == null) {
            receiptView.setVisibility(View.GONE);
        } else {
            // set receipt
            receiptView.setReceipt(cashReceipt);
            // set possibility to send receipt
            sendButton.setVisibility(View.VISIBLE);
        }

        // Requires the arguments to hold a transaction; if they do not, the getAmount call below
        // throws NullPointerException.
        transaction = getArguments().getParcelable("transaction");
        // set transaction amount
        priceTextView
                .setText(FormatUtils
                        .formatPriceWithCurrencyCode(transaction.getAmount(), transaction.getCurrencyCode().getNumericCode(), getActivity()));
        // set transaction status
        transactionStateLayout.setBackgroundColor(getResources().getColor(R.color.green));
        // The bar is always put into its finished state: green background, "done" text, arrow
        // shown and progress hidden.
        transactionStateText.setText(getString(R.string.done));
        transactionStateArrow.setVisibility(View.VISIBLE);
        transactionStateProgress.setVisibility(View.GONE);

        // Printing is offered only when the settings report a configured printer; otherwise the
        // button keeps whatever visibility the layout gives it.
        if (SettingsHelper.getInstance().isPrinterConfigured()) {
            printButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * When the payment came through the API, the result goes out as a TransactionDone event on the
     * shared bus carrying this transaction. Payments started in the app are finished directly by
     * the activity.
     */
    public void onConfirm() {
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if (paymentActivity != null) {
            if (paymentActivity.isCalledByApi()) {
                SmartPosBus.getBus().post(new TransactionDone(transaction));
            } else {
                paymentActivity.finishPayment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the activity already has the transaction when the
        // view is built. The cast requires the host activity to be a PaymentActivity.
        Transaction transaction = getArguments().getParcelable("transaction");
        ((PaymentActivity) getActivity()).setTransaction(transaction);
    }

    @Override
    public int getTitleRes() {
        // Falls back to the generic payment title when no title was stored in the arguments.
        return getArguments().getInt("title", R.string.title_activity_payment);
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh options menu
        BaseActivity activity = getBaseActivity();

        // Below Ice Cream Sandwich the support-library method is used, and from it on the platform
        // invalidateOptionsMenu, so the menu is rebuilt each time the screen resumes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activity.supportInvalidateOptionsMenu();
        } else {
            activity.invalidateOptionsMenu();
        }

    }
}
