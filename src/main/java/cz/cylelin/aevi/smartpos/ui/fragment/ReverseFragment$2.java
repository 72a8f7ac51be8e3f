/*
 * Confirm-button listener that sends each click to confirmReverse; loadTransaction attaches it
 * only after a transaction loads.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class ReverseFragment$2 implements View.OnClickListener {
  final ReverseFragment fragment;

  ReverseFragment$2(ReverseFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    fragment.confirmReverse();
  }
}
