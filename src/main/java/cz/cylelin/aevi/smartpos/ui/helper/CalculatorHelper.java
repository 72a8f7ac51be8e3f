/*
 * Wires a currency chooser dialog: the adapter lists the profile's currency names, and
 * CurrencySelectionListener turns a tap back into a CurrencyEnum for the fragment. Because
 * setCancelable(false) is set, back presses and outside taps do not close the dialog. Also holds
 * small checks for the accept button and for whether a default currency exists.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.ui.view.CalculatorView;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

public class CalculatorHelper {

    public static AlertDialog createCurrencyDialog(CurrencySelectionFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(fragment.getContext().getString(R.string.select_currency));
        CurrencySelectionAdapter currencyAdapter = new CurrencySelectionAdapter(fragment.getContext());
        CurrencySelectionListener listener = new CurrencySelectionListener(currencyAdapter, fragment);
        builder.setAdapter(currencyAdapter, listener);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * The amount is parsed only as a check and its value is discarded; a successful parse enables
     * the button outright.
     */
    public static void updateButtonState(CalculatorView view, View acceptButton) {
        try {
            view.getAmount(true);
            acceptButton.setEnabled(true);
        } catch (NumberFormatException e) {
            // value could not be parsed, fall back to the view's own validity
            acceptButton.setEnabled(view.isValid());
        }
    }

    /**
     * True when no default currency has been set for payments.
     */
    public static boolean isNotPaymentActive(Context context) {
        return ! PaymentHelper.hasDefaultCurrency(context);
    }

    public static CharSequence[] getCurrencyNames() {
        return SmartPosApp.getProfile().getCurrencyCodes();
    }

    /**
     * Single-choice rows over the profile's currency names. Each name must match a CurrencyEnum
     * constant for the listener to resolve it.
     */
    static class CurrencySelectionAdapter extends ArrayAdapter<CharSequence> {

        CurrencySelectionAdapter(Context context) {
            super(context, android.R.layout.select_dialog_singlechoice, SmartPosApp.getProfile().getCurrencyNames());
        }
    }

    public interface CurrencySelectionFragment {

        void onDefaultCurrencySelected(CurrencyEnum selectedCurrency);

        Context getContext();

    }
}
