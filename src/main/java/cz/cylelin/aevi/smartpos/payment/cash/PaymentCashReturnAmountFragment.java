/*
 * Lets the cashier enter how much cash was received and shows the change to return. State is
 * filled in lifecycle order: onAttach loads the transaction by database id and takes its currency,
 * then onCreate gets the ReturnCashController from the activity and the currency's Rounder. After
 * that, onCreateView binds the views, and onActivityCreated builds the bank-note buttons and shows
 * the starting amounts. Every amount entered, whether by tapping a note or by typing, goes to the
 * controller, and the PaymentCashReturnUi it returns is written back through updateAmounts.
 * Confirm asks the controller to finish the transaction and opens the receipt screen.
 */
package cz.cylelin.aevi.smartpos.payment.cash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.CurrencyHelper;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.model.PaymentCashReturnUi;
import cz.cylelin.aevi.smartpos.model.rounding.Rounder;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.payment.PaymentControllerProvider;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentActivity;
import cz.cylelin.aevi.smartpos.ui.activity.PaymentReceiptActivity;
import cz.cylelin.aevi.smartpos.ui.fragment.BaseFragment;
import cz.cylelin.aevi.smartpos.ui.view.AmountEditText;
import cz.cylelin.aevi.smartpos.ui.view.BankNoteView;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.vat.CashReceiptAmounts;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PaymentCashReturnAmountFragment extends BaseFragment implements View.OnClickListener {

    TextView totalAmountText;

    AmountEditText amountReceivedEditText;

    TextView currencyText;

    TextView amountToReturnText;

    TableLayout notesLayout;

    /**
     * Taken from the activity's controller fragment in onCreate. It computes the received and
     * returned amounts; this fragment only displays them.
     */
    ReturnCashController controller;

    private CurrencyEnum currency;

    private Rounder rounder;

    /**
     * Kept in saved state, so it is read from the activity only on first creation.
     */
    private boolean calledByApi;

    private TransactionsProvider transactionsProvider;

    /**
     * The last amount handed to the controller, either a tapped note's value or a typed amount. It
     * is kept in saved state and used to skip repeated identical amounts.
     */
    BigDecimal lastAmount;

    // needed to suppress TextChangedListeners actions when setting amounts
    AmountReceivedTextWatcher amountReceivedWatcher;


    /**
     * Creates the provider on first use and caches it, so onAttach and the confirm click share one
     * instance.
     */
    private TransactionsProvider getTransactionsProvider() {
        TransactionsProvider tp = transactionsProvider;
        if (tp == null) {
            tp = new TransactionsProvider(getActivity());
        }
        transactionsProvider = tp;
        return tp;
    }

    /**
     * Uses the rounder's decimal places as the scale, so both currency and rounder must be set
     * first; onAttach and onCreate do that.
     */
    private String formatAmount(BigDecimal amount) {
        return FormatUtils.formatPriceWithCurrencyCodeAndScale(amount, currency.getNumericCode(), rounder.getDecimalPlaces(), getActivity());
    }

    /**
     * Suppressing the watcher keeps setAmount from firing onNewAmount and sending the value
     * straight back to the controller. While the text ends with the decimal separator, for example
     * when the user has typed "12.", the field is left alone so the partial entry is not replaced
     * by "12". The received field is rewritten only once lastAmount is set.
     */
    private void updateAmounts(PaymentCashReturnUi cashReturnUi) {
        amountReceivedWatcher.setSuppressed(true);
        amountToReturnText.setText(formatAmount(cashReturnUi.getToReturnAmount()));
        if (!amountReceivedEditText.getText().toString().endsWith("" + amountReceivedEditText.getDecimalSeparator())) {
            BigDecimal newAmount = rounder.round(cashReturnUi.getReceivedAmount());
            if (lastAmount != null) amountReceivedEditText.setAmount(newAmount);
        }
        amountReceivedWatcher.setSuppressed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_cash_return, container, false);
        Views.inject(this, view);
        // With zero decimal places the input type from the layout stays in place, so no separator
        // is offered.
        if (rounder.getDecimalPlaces() > 0) {
            amountReceivedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so currency is already known when the rounder is looked
        // up there.
        int idTransaction = getArguments().getInt("transactionIdDb");
        Transaction transaction = getTransactionsProvider().getById(idTransaction);
        currency = transaction.getCurrencyCode();
        PaymentActivity paymentActivity = (PaymentActivity) activity;
        paymentActivity.setTransaction(transaction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the flag comes from the activity; after recreation both values come
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            PaymentActivity paymentActivity = (PaymentActivity) getActivity();
            calledByApi = paymentActivity.isCalledByApi();
        } else {
            calledByApi = savedInstanceState.getBoolean("called_by_api");
            lastAmount = (BigDecimal) savedInstanceState.getSerializable("lastAmount");
        }
        PaymentControllerProvider controllerProvider = (PaymentControllerProvider) getActivity();
        controller = (ReturnCashController) controllerProvider.getControllerFragment();
        rounder = CurrencyHelper.getInstance().getRounder(currency);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_payment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CashReceiptAmounts amounts = getArguments().getParcelable("cash_receipt_amounts");
        BigDecimal total = amounts.getFinalAmount();
        totalAmountText.setText(formatAmount(total));

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Add bank notes to the notes table
        BigDecimal[] denominations = controller.getCurrencyDenominations(currency);
        // With no denominations for the currency, the notes table is hidden.
        if (denominations.length == 0) {
            notesLayout.setVisibility(View.GONE);
        } else {
            int numColumns = getResources().getInteger(R.integer.return_notes_columns);
            TableRow row = null;
            // Notes are laid out numColumns per row. A row is added to the table when the next one
            // starts, and the last row is added after the loop. For 5 notes and 3 columns, i=0
            // opens a row; i=3 adds it with three notes and opens another; the final add then
            // places the remaining two.
            for (int i = 0; i < denominations.length; i++) {
                if (i % numColumns == 0) {
                    // new row
                    if (row != null) {
                        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        notesLayout.addView(row, tableLayoutParams);
                    }
                    row = new TableRow(getActivity());
                }
                BigDecimal abr = denominations[i];
                BankNoteView noteView = (BankNoteView) inflater.inflate(R.layout.payment_note_coin_layout, row, false);
                // All note views share this fragment as their listener and are recognised in
                // onClick by id -1.
                noteView.setOnClickListener(this);
                noteView.setAmount(abr, currency);
                row.addView(noteView);
            }
            // add finished row
            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            notesLayout.addView(row, tableLayoutParams);
        }

        currencyText.setText(" " + PaymentHelper.getCurrencyName(getActivity(), currency.getNumericCode()));

        PaymentCashReturnUi cashReturnUi = controller.getReturnUi();

        // Cloned before being changed, so the format returned by FormatUtils keeps its own
        // fraction digits; the edit field then shows as many decimals as the currency rounds to.
        DecimalFormat edCurFormat = (DecimalFormat) FormatUtils.getCurrencyFormat().clone();
        edCurFormat.setMaximumFractionDigits(rounder.getDecimalPlaces());
        amountReceivedEditText.setNumberFormat(edCurFormat);
        // These starting values are set before the watcher exists, so they do not reach the
        // controller as new input.
        amountReceivedEditText.setAmount(cashReturnUi.getReceivedAmount());
        amountToReturnText.setText(formatAmount(cashReturnUi.getToReturnAmount()));

        amountReceivedWatcher = new AmountReceivedTextWatcher(this);
        // Registering through post delays adding the listener until the view's queue runs this
        // task, after this method has returned.
        amountReceivedEditText.post(new Runnable() {
            @Override
            public void run() {
                amountReceivedEditText.setNewAmountListener(amountReceivedWatcher);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("called_by_api", calledByApi);
        outState.putSerializable("lastAmount", lastAmount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // -1 equals View.NO_ID. A view with no id is handled as a note, and its value is
            // handed to the controller's receiveAmount.
            case -1: // bank note button
                lastAmount = ((BankNoteView) view).getAmount();
                PaymentCashReturnUi cashReturnUi = controller.receiveAmount(lastAmount);
                updateAmounts(cashReturnUi);
                break;
            case R.id.btn_cancel: // back button
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.btn_confirm: // confirm button
                try {
                    // If the controller throws NotEnoughException, the dialog it carries is shown
                    // and the screen stays; the keyboard is not hidden and no receipt is shown.
                    TransactionReceipt transactionReceipt = controller.finishTransaction(getTransactionsProvider());
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountReceivedEditText.getWindowToken(), 0);
                    // show cash return receipt screen
                    PaymentReceiptActivity paymentReceiptActivity = (PaymentReceiptActivity) getBaseActivity();
                    paymentReceiptActivity.showReceipt(transactionReceipt);
                } catch (ReturnCashController.NotEnoughException e) {
                    getDialogHolder().showDialog(e.dialog);
                }
                break;
        }
    }

    /**
     * Listener for amounts typed into the received field; it holds the fragment in an explicit
     * field.
     */
    class AmountReceivedTextWatcher implements AmountEditText.NewAmountListener {

        final PaymentCashReturnAmountFragment fragment;

        private boolean suppressed;

        AmountReceivedTextWatcher(PaymentCashReturnAmountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onNewAmount(BigDecimal amount) {
            // Set by updateAmounts while it rewrites the fields itself.
            if (suppressed) return;
            BigDecimal amt = amount;
            // A null amount is treated as zero for comparing and for sending.
            if (amt == null) amt = BigDecimal.ZERO;
            BigDecimal nextAmountObj = amt;
            // Skips amounts equal in value to the last one, e.g. 10 after 10.00, so the same
            // amount is not sent twice.
            if (fragment.lastAmount != null && fragment.lastAmount.compareTo(nextAmountObj) == 0) return;
            fragment.lastAmount = amount;
            // The controller receives the plain decimal string, e.g. 12.5 becomes "12.5", never
            // exponent notation.
            String nextAmount = nextAmountObj.toPlainString();
            PaymentCashReturnUi cashReturnUi = fragment.controller.receiveAmountFromText(nextAmount);
            fragment.updateAmounts(cashReturnUi);
        }

        public void setSuppressed(boolean suppressed) {
            this.suppressed = suppressed;
        }
    }
}
