/*
 * Confirm-button listener that hands each click to the fragment's confirmAmount and ignores the
 * clicked view.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class RefundFragment$1 implements View.OnClickListener {
  final RefundFragment fragment;

  RefundFragment$1(RefundFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    fragment.confirmAmount();
  }
}
