/*
 * Shows the amount to hand back in cash and lets the user confirm or cancel. onAttach loads the
 * transaction from the database and hands it to the activity. onCreate then fetches the controller
 * from the activity, and onCreateView reads the amounts from the arguments. The host must
 * therefore be a PaymentActivity, a PaymentControllerProvider and a PaymentReceiptActivity, and
 * its controller fragment must be a ReturnCashController. Confirm asks the controller to finish
 * the transaction and passes the resulting receipt to the activity; cancel goes through the
 * activity's back handling.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.PaymentControllerProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Cash step of a money-back sale (a refund): shows the amount to hand back to the customer. On
 * confirm the ReturnCashController provided by the activity approves the transaction and builds
 * its cash receipt. Takes the same arguments as PaymentCashReturnAmountFragment.
 */
public class NegativeTransactionOverviewFragment extends BaseFragment implements View.OnClickListener {

    private ReturnCashController controller;

    private TransactionsProvider transactionsProvider;

    private Transaction transaction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        transactionsProvider = new TransactionsProvider(activity);
        // Loading happens here, before onCreateView runs, so transaction is already set when its
        // currency code is read for the amount text.
        transaction = transactionsProvider.getById(getArguments().getInt("transactionIdDb"));
        ((PaymentActivity) activity).setTransaction(transaction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentControllerProvider controllerProvider = (PaymentControllerProvider) getActivity();
        // The cast throws ClassCastException if the activity's controller fragment is not a
        // ReturnCashController.
        controller = (ReturnCashController) controllerProvider.getControllerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_cash_refund, container, false);
        CashReceiptAmounts amounts = getArguments().getParcelable("cash_receipt_amounts");
        TextView amountText = (TextView) view.findViewById(R.id.amount_text);
        // Only the final amount of the CashReceiptAmounts is shown, formatted with the
        // transaction's numeric currency code.
        amountText.setText(FormatUtils.formatPriceWithCurrencyCode(amounts.getFinalAmount(),
                transaction.getCurrencyCode().getNumericCode(), getActivity()));
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_payment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel is not handled here; in PaymentCashActivity back goes to the
                // PaymentActivityController with the current transaction.
                getActivity().onBackPressed();
                break;
            case R.id.btn_confirm:
                try {
                    TransactionReceipt transactionReceipt = controller.finishTransaction(transactionsProvider);
                    ((PaymentReceiptActivity) getActivity()).showReceipt(transactionReceipt);
                } catch (ReturnCashController.NotEnoughException e) {
                    // When the controller throws NotEnoughException, the dialog it carries is
                    // shown and the receipt screen is not opened.
                    getDialogHolder().showDialog(e.dialog);
                }
                break;
        }
    }
}
