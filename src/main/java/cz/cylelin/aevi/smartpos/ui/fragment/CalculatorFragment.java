/*
 * Fragment where the user enters a payment amount in a CalculatorView and picks a currency. The
 * TransactionRequest comes from the fragment arguments on first creation and from saved state
 * afterwards. It gets its currency through onCurrencySelected and its amount on confirm, and is
 * then sent to OverviewActivity. The confirm button's enabled state follows onAmountChanged and
 * CalculatorHelper, and invalid or too large amounts disable it behind a warning dialog. onResume
 * may show a currency dialog, which onPause dismisses.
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
import android.view.WindowManager;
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
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;

/**
 * A {@link BaseFragment} subclass that acquires the amount of payment.
 */
public class CalculatorFragment extends BaseFragment implements CalculatorHelper.CurrencySelectionFragment, CalculatorView.CalculatorListener {

    private static final String logTag = LogUtils.getTag(CalculatorFragment.class);

    /**
     * Held only so onPause() can dismiss it; it is cleared there.
     */
    private AlertDialog currencyDialog;
    /**
     * Set once a default currency is chosen here; it is saved with the state so a recreated
     * fragment does not show the dialog again.
     */
    private boolean currencyAlreadySet;
    private TransactionRequest transactionRequest;

    CalculatorView calculatorView;

    Button confirmButton;
    Button cancelButton;


    private void setupButtons() {
        // Loaded from the app assets each time the buttons are set up in onCreateView.
        final Typeface typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        confirmButton.setOnClickListener(new CalculatorFragment$1(this));
        confirmButton.setTypeface(typefaceLight);
        cancelButton.setOnClickListener(new CalculatorFragment$2(this));
        cancelButton.setTypeface(typefaceLight);
        CalculatorHelper.updateButtonState(calculatorView, confirmButton);
    }

    final void confirmAmount() {
        // A NumberFormatException from these steps shows the invalid-price warning and an
        // ArithmeticException the too-big warning; in either case no activity is started.
        try {
            final BigDecimal amount = calculatorView.getAmount(true);
            BigDecimalUtils.checkMaxPrice(amount);

            transactionRequest.setTransactionAmount(amount);

            // The currency selected in the view becomes the saved default the first time an amount
            // is confirmed without one.
            if (!PaymentHelper.hasDefaultCurrency(getActivity())) {
                PaymentHelper.saveDefaultCurrency(getActivity(), this.calculatorView.getSelectedCurrency());
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), OverviewActivity.class);
            // The request goes as a Parcelable extra carrying the amount and currency set so far.
            intent.putExtra("transaction_request", transactionRequest);
            intent.putExtra("from_calculator", true);
            intent.putExtra("payment_activity_title_id", R.string.purchase);
            startActivity(intent);
        } catch (NumberFormatException e) {
            showInvalidPriceWarning();
        } catch (ArithmeticException e) {
            showPriceTooBigWarning();
        }
    }

    /**
     * Shows warning for a case when the provided amount is too big
     */
    private void showPriceTooBigWarning() {
        MessageDialogFragment.newInstance(getString(R.string.warning),
                getString(R.string.warning_message_price_too_big), 0).show(getFragmentManager(), "dialog");

        // The button stays disabled until onAmountChanged or onResume recomputes its state.
        confirmButton.setEnabled(false);
    }

    private void showInvalidPriceWarning() {
        MessageDialogFragment.newInstance(getString(R.string.warning),
                getString(R.string.warning_message_price_invalid), 0).show(getFragmentManager(), "dialog");

        confirmButton.setEnabled(false);
    }

    private void selectCurrency(CharSequence name) {
        // The name must be decimal digits, or parseInt throws NumberFormatException.
        CurrencyEnum.fromNumericCode(Integer.parseInt(name.toString()));
    }

    private void setCurrencyView(CurrencyEnum currency) {
        calculatorView.setCurrency(currency);
    }

    @Override
    public Context getContext() {
        // Answers with the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);

        Views.inject(this, view);

        // First creation takes the request from the arguments; a recreated fragment uses its saved
        // copy and also restores currencyAlreadySet.
        if (savedInstanceState == null) {
            transactionRequest = (TransactionRequest) getArguments().getParcelable("transaction_request");
        } else {
            transactionRequest = savedInstanceState.getParcelable("transaction_request");
            currencyAlreadySet = savedInstanceState.getBoolean("currencyAlreadySet");
        }

        calculatorView.setCalculatorListener(this);

        // The calculator view takes the input, so the soft keyboard is kept hidden.
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupButtons();

        return view;
    }

    @Override
    public void onCurrencySelected(CurrencyEnum currency) {
        // Written straight onto the request, so it travels in the intent and in saved state.
        transactionRequest.currency = currency;
    }


    /**
	 * Update states of the confirm button
	 * @param s current value in the calculator
	 */
    @Override
    public void onAmountChanged(String s) {
        // Trace: "" and "0" disable the button at once, while "abc" fails to parse and "12.5"
        // passes, so both reach the isValid check below.
        try {
            // check for empty strings as well
            if (s.length() == 0 || Double.parseDouble(s) <= 0) {
                confirmButton.setEnabled(false);
                return;
            }
        } catch (NumberFormatException e) {
            // fall through to the validity check below
        }
        confirmButton.setEnabled(calculatorView.isValid());
    }

	/** the calculator was unable to handle the input.
	 * @param s the entered String value
	 * @param e exception that caused the error
	 */
	@Override
	public void onError(String s, Exception e) {
		// The exception is not inspected; every calculator error shows the invalid-price warning
		// and disables confirm.
		showInvalidPriceWarning();
	}

	@Override
	public void onDefaultCurrencySelected(CurrencyEnum currency) {
		// Saves the default, shows it in the view and marks it set, so later onResume calls skip
		// the dialog.
		PaymentHelper.saveDefaultCurrency(getActivity(), currency);
		setCurrencyView(currency);
		currencyAlreadySet = true;
	}

	@Override
	public int getTitleRes() {
		return R.string.title_activity_calculator;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The request is saved with the currency and any amount set so far.
		outState.putParcelable("transaction_request", this.transactionRequest);
		outState.putBoolean("currencyAlreadySet", this.currencyAlreadySet);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button state is recomputed from the calculator view on every onResume().
		CalculatorHelper.updateButtonState(calculatorView, confirmButton);
		// The currency step runs only when CalculatorHelper reports no active payment.
		if (CalculatorHelper.isNotPaymentActive(getActivity())) {
            // With several currency names the dialog appears only while currencyAlreadySet is
            // false, e.g. 3 names and no default chosen yet.
            if (CalculatorHelper.getCurrencyNames().length == 1) {
                //there is only one currency, so select the one immediately
                // and do not show the dialog
                selectCurrency(CalculatorHelper.getCurrencyNames()[0]);
            } else if (!currencyAlreadySet) {
                // The reference is kept so onPause can dismiss the dialog.
                currencyDialog = CalculatorHelper.createCurrencyDialog(this);
                currencyDialog.show();
            }
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is not kept across onPause(); onResume() shows it again if no currency has been chosen.
		if (currencyDialog != null && currencyDialog.isShowing()) {
			currencyDialog.dismiss();
		}
		// Cleared even when it was not showing, so the next onResume builds a fresh dialog.
		currencyDialog = null;
	}
}
