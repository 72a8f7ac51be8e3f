/*
 * Click listener for the print-receipt button that passes each click and its view to the
 * fragment's onButtonClick, which branches on the view id.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

final class PaymentMcmReceiptFragment$$ViewInjector$3 implements View.OnClickListener {
  final PaymentMcmReceiptFragment fragment;

  PaymentMcmReceiptFragment$$ViewInjector$3(PaymentMcmReceiptFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    // Routes the click to the btn_print_receipt case, which asks the host to print the receipt.
    fragment.onButtonClick(view);
  }
}
