/*
 * Cancel-button listener that hands the click to the host activity's back handling, the same path
 * as the back key.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class CalculatorFragment$2 implements View.OnClickListener {
    final CalculatorFragment fragment;

    CalculatorFragment$2(CalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Cancel fragment
        fragment.getActivity().onBackPressed();
    }
}
