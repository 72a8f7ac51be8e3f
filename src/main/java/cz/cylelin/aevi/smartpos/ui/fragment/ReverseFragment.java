/*
 * Shows the most recent card payment and lets the user reverse it. onCreateView binds views,
 * restores the transaction request from saved state or the arguments, creates a transaction
 * provider and wires cancel. loadTransaction then looks up the last payment id, shows its id and
 * formatted amount, and only then wires confirm. confirmReverse copies the amount into the
 * request, stores a reversal record built from the original, and starts PaymentIcmpActivity with
 * the new record's id, the original card payment id and the request. Only the request is saved
 * across recreation; the transaction is looked up again each time the view is created.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.TransactionHelper;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.payment.card.PaymentIcmpActivity;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

/**
 * Reversal management
 */
public class ReverseFragment extends BaseFragment {

    private static final String logTag = LogUtils.getTag(ReverseFragment.class);

    Button confirmButton;
    Button cancelButton;
    TextView transactionId;
    TextView transactionAmount;

    /**
     * Null until loadTransaction finds a last payment id; confirmReverse relies on it and is
     * reachable only after that.
     */
    private Transaction transaction;
    /**
     * Created per view in onCreateView. It is used both to look up the original and to store the
     * reversal.
     */
    TransactionsProvider transactionProvider;


    private TransactionRequest transactionRequest;

    /**
     * Starts PaymentIcmpActivity for reverse transaction - confirm UI
     */
    final void confirmReverse() {
        try {
            // The reversal carries the original amount; the text views are not read.
            transactionRequest.setTransactionAmount(transaction.getAmount());
            // Add transaction to db
            Transaction translogInner = createReverseTransaction();
            // Written before the activity starts, so its id exists to pass as transactionIdDb.
            transactionProvider.create(translogInner);

            Intent intent = new Intent(getActivity(), PaymentIcmpActivity.class);
            intent.putExtra("transactionIdDb", translogInner.getId());
            intent.putExtra("isCard", true);
            // The original's card payment id, the same value shown in transactionId.
            intent.putExtra("reverseId", transaction.getPaymentIdCard());
            // Passes the title as a string resource id, not as text.
            intent.putExtra("title", getTitleRes());
            intent.putExtra("transaction_request", transactionRequest);

            startActivity(intent);
        } catch (ArithmeticException ex) {
            showPriceTooBigDialog();
        }
    }

    private void showPriceTooBigDialog() {
        MessageDialogFragment.newInstance(
                getString(R.string.warning), getString(R.string.warning_message_price_too_big), 0).show(getFragmentManager(), "dialog");
    }

    /**
     * Prepares reverse transaction
     *
     * @return transaction for reverse
     */
    private Transaction createReverseTransaction() {
        // TransactionHelper builds the reversal from the original, and confirmReverse stores the
        // result.
        Transaction backup = TransactionHelper.getInstance().createReversal(transaction);
        return backup;
    }

    /**
     * Loads transaction into UI
     */
    private void loadTransaction() {
        // see if payment id is not null
        if (!StringUtils.isEmpty((CharSequence) TransactionHelper.getInstance().getLastPaymentId())) {
            // The last payment id is fetched again for the lookup by card payment id.
            transaction = transactionProvider.getByCardPaymentId(TransactionHelper.getInstance().getLastPaymentId());
            transactionId.setText(transaction.getPaymentIdCard());
            int numericCode = transaction.getCurrencyCode().getNumericCode();
            String amount = FormatUtils.formatPriceWithCurrencyCode(transaction.getAmount(), numericCode, getActivity());
            transactionAmount.setText(amount);

            // Confirm is wired only when a last payment id exists. With none, the button does
            // nothing and the text views keep their layout contents.
            confirmButton.setOnClickListener(new ReverseFragment$2(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reverse, container, false);
        Views.inject(ReverseFragment.this, rootView);

        // Saved state wins over the arguments, under the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            transactionRequest = savedInstanceState.getParcelable("transaction_request");
        } else {
            transactionRequest = getArguments().getParcelable("transaction_request");
        }

        // Must exist before loadTransaction, which queries it.
        transactionProvider = new TransactionsProvider(getActivity());

        cancelButton.setOnClickListener(new ReverseFragment$1(this));

        loadTransaction();
        return rootView;
    }

    @Override
    public int getTitleRes() {
        return R.string.transaction_reverse;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("transaction_request", transactionRequest);
    }

}
