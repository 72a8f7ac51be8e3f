/*
 * Confirm-button listener that calls confirmAmount on its CalculatorFragment.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class CalculatorFragment$1 implements View.OnClickListener {
    final CalculatorFragment fragment;

    CalculatorFragment$1(CalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.confirmAmount();
    }
}
