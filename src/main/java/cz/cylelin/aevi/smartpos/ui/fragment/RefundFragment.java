/*
 * Lets the user key in a refund amount on a calculator, pick a currency, and move on to choose a
 * refund method. onCreateView binds views, restores the transaction request from saved state or
 * the arguments, and wires the buttons. onResume refreshes the confirm button and, when no payment
 * is active, either selects the only currency or opens a currency dialog. Amount changes toggle
 * the confirm button, and confirmAmount validates the amount, stores it on the request and starts
 * the overview activity flagged as a refund. The request, and whether a default currency was
 * chosen, survive recreation through onSaveInstanceState.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.overview.OverviewActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.helper.CalculatorHelper;
import cz.cylelin.aevi.smartpos.ui.view.CalculatorView;
import cz.cylelin.aevi.smartpos.util.BigDecimalUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;

/**
 * Refund management
 */
public class RefundFragment extends BaseFragment implements CalculatorHelper.CurrencySelectionFragment,
        CalculatorView.CalculatorListener {

    private static final String logTag = LogUtils.getTag(RefundFragment.class);

    private static final String KEY_TRANSACTION_REQUEST = "transaction_request";
    private static final String KEY_CURRENCY_ALREADY_SET = "currency_already_set";

    Button confirmButton;
    Button cancelButton;
    CalculatorView calculator;


    /**
     * Comes from the arguments or saved state, takes the chosen currency and the confirmed amount,
     * and is passed on to the overview activity.
     */
    private TransactionRequest transactionRequest;
    /**
     * Kept only so onPause can dismiss the currency dialog that onResume opened.
     */
    private AlertDialog dialog;
    /**
     * Set once a default currency is chosen and saved across recreation, so onResume stops showing
     * the dialog.
     */
    private boolean currencyAlreadySet;

    /**
     * Returns the hosting activity, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    private void setupViews() {
        // Loads the font asset on each view creation; both buttons share it.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        confirmButton.setOnClickListener(new RefundFragment$1(this));
        confirmButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new RefundFragment$2(this));
        cancelButton.setTypeface(typeface);

        //Check if confirm button should be enabled
        try {
            // If getAmount throws NumberFormatException for an unparseable amount, the
            // calculator's own validity decides. If it parses, confirm starts enabled.
            calculator.getAmount(true);
            confirmButton.setEnabled(true);
        } catch (NumberFormatException ex) {
            confirmButton.setEnabled(calculator.isValid());
        }
    }

    /**
     * Moves to next screen, on which user can choose payment method
     */
    final void confirmAmount() {
        try {
            // There are two failure paths: an unparseable amount shows the invalid-price dialog,
            // and an ArithmeticException from this block shows the too-big dialog. In both cases
            // no activity starts.
            BigDecimal amount = calculator.getAmount(true);
            BigDecimalUtils.checkMaxPrice(amount);
            transactionRequest.setTransactionAmount(amount);
            Intent intent = new Intent(getActivity(), OverviewActivity.class);
            // hide_discount and hide_mcm are set to true on every call. hide_card is the inverse
            // of the card_refund_enabled resource, so card is offered only where that flag is
            // true.
            intent.putExtra("hide_discount", true);
            intent.putExtra("hide_mcm", true);
            intent.putExtra("hide_card", !getResources().getBoolean(R.bool.card_refund_enabled));
            intent.putExtra("from_calculator", true);
            intent.putExtra("transaction_type", TransactionTypeEnum.REFUND);
            intent.putExtra("payment_activity_title_id", R.string.refund);
            intent.putExtra(KEY_TRANSACTION_REQUEST, transactionRequest);
            startActivity(intent);
        } catch (NumberFormatException ex) {
            showInvalidPriceDialog();
        } catch (ArithmeticException ex) {
            showPriceTooBigDialog();
        }
    }

    private void showInvalidPriceDialog() {
        MessageDialogFragment.newInstance(
                getString(R.string.warning), getString(R.string.warning_message_price_invalid), 0).show(getFragmentManager(), "dialog");
        // Confirm stays disabled until onAmountChanged enables it again.
        confirmButton.setEnabled(false);
    }

    private void showPriceTooBigDialog() {
        MessageDialogFragment.newInstance(
                getString(R.string.warning), getString(R.string.warning_message_price_too_big), 0).show(getFragmentManager(), "dialog");
    }

    /**
     * Parses the name as a decimal integer; a non-numeric name throws NumberFormatException.
     */
    private void selectCurrency(CharSequence currencyNumericCode) {
        CurrencyEnum.fromNumericCode(Integer.parseInt(currencyNumericCode.toString()));
    }

    private void setCalculatorCurrency(CurrencyEnum currency) {
        calculator.setCurrency(currency);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_refund, container, false);

        Views.inject(RefundFragment.this, rootView);
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // request it already filled in. currencyAlreadySet is restored only here and stays false
        // on first creation.
        if (savedInstanceState != null) {
            transactionRequest = savedInstanceState.getParcelable(KEY_TRANSACTION_REQUEST);
            currencyAlreadySet = savedInstanceState.getBoolean(KEY_CURRENCY_ALREADY_SET);
        } else {
            transactionRequest = getArguments().getParcelable(KEY_TRANSACTION_REQUEST);
        }

        setupViews();
        // Attached after setupViews, so the initial enabled state comes from setupViews and later
        // changes from onAmountChanged.
        calculator.setCalculatorListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public int getTitleRes() {
        return R.string.refund;
    }

    @Override
    public void onCurrencySelected(CurrencyEnum currency) {
        // Writes the chosen currency directly into the request that is saved here and later sent
        // by confirmAmount.
        transactionRequest.currency = currency;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values must be read back under the same keys in onCreateView.
        outState.putParcelable(KEY_TRANSACTION_REQUEST, transactionRequest);
        outState.putBoolean(KEY_CURRENCY_ALREADY_SET, currencyAlreadySet);
    }


    @Override
    public void onResume() {
        super.onResume();

        CalculatorHelper.updateButtonState(calculator, confirmButton);

        // Currency choice is skipped while a payment is active. With exactly one currency it is
        // selected without asking. With several, the dialog appears on each resume until
        // onDefaultCurrencySelected sets currencyAlreadySet.
        if (CalculatorHelper.isNotPaymentActive(getActivity())) {
            if (CalculatorHelper.getCurrencyNames().length == 1) {
                selectCurrency(CalculatorHelper.getCurrencyNames()[0]);
            } else if (!currencyAlreadySet) {
                dialog = CalculatorHelper.createCurrencyDialog(this);
                dialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared unconditionally, so the next resume starts with no dialog reference.
        dialog = null;
    }

    @Override
    public void onAmountChanged(String amount) {
        try {
            // An empty, zero or negative amount such as "0" or "-5" disables confirm. A positive
            // one such as "12.50" defers to calculator.isValid(), and so does text that Double
            // cannot parse.
            if (amount.length() == 0 || Double.parseDouble(amount) <= 0) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(calculator.isValid());
            }
        } catch (NumberFormatException ex) {
            confirmButton.setEnabled(calculator.isValid());
        }
    }

    @Override
    public void onError(String errorCode, Exception e) {
        // Every calculator error, whatever its code, shows the same invalid-price dialog and
        // disables confirm.
        showInvalidPriceDialog();
    }

    @Override
    public void onDefaultCurrencySelected(CurrencyEnum currency) {
        // Persists the currency as the default, applies it to the calculator, and marks it as set
        // so onResume stops asking.
        PaymentHelper.saveDefaultCurrency(getActivity(), currency);
        setCalculatorCurrency(currency);
        currencyAlreadySet = true;
    }
}
