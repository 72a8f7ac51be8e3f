/*
 * Click listener for the state layout that passes each click and its view to the fragment's
 * onButtonClick, which branches on the view id.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

final class PaymentMcmReceiptFragment$$ViewInjector$1 implements View.OnClickListener {
  final PaymentMcmReceiptFragment fragment;

  PaymentMcmReceiptFragment$$ViewInjector$1(PaymentMcmReceiptFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    // Routes the click to the layout_state case, which finishes the payment.
    fragment.onButtonClick(view);
  }
}
