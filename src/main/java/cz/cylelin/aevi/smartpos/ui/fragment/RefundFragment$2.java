/*
 * Cancel-button listener that makes each click act like the back key on the hosting activity,
 * ignoring the clicked view.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class RefundFragment$2 implements View.OnClickListener {
  final RefundFragment fragment;

  RefundFragment$2(RefundFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    fragment.getActivity().onBackPressed();
  }
}
