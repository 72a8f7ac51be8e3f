/*
 * Turns the tapped row of a currency dialog into a CurrencyEnum and passes it to the fragment.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import cz.cylelin.smartpos.CurrencyEnum;

final class CurrencySelectionListener implements DialogInterface.OnClickListener {

    final ArrayAdapter<?> adapter;

    final CalculatorHelper.CurrencySelectionFragment fragment;

    CurrencySelectionListener(ArrayAdapter<?> adapter, CalculatorHelper.CurrencySelectionFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position. The row text must equal a CurrencyEnum constant name exactly,
        // or valueOf throws IllegalArgumentException.
        CurrencyEnum currency = CurrencyEnum.valueOf(adapter.getItem(which).toString());
        fragment.onDefaultCurrencySelected(currency);
    }
}
