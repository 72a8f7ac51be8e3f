/*
 * Cancel-button listener that makes each click act like the back key on the hosting activity,
 * ignoring the clicked view.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

class ReverseFragment$1 implements View.OnClickListener {
  final ReverseFragment fragment;

  ReverseFragment$1(ReverseFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(
    View view
  ) {
    fragment.getActivity().onBackPressed();
  }
}
