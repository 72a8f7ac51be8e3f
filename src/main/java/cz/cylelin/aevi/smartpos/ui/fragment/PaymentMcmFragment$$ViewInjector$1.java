/*
 * Click listener that keeps the fragment it was built for and passes each click, with the clicked
 * view, to that fragment's onButton.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

final class PaymentMcmFragment$$ViewInjector$1 implements View.OnClickListener {
  final cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment fragment$;
  PaymentMcmFragment$$ViewInjector$1(cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment fragment$) {
    this.fragment$ = fragment$;
  }
  @Override
  public void onClick(
      View view)
  {
    fragment$.onButton(
      view
    );
  }
}
