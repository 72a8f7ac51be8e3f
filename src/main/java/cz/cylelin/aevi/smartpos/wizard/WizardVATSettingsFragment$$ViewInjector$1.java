package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

/**
 * A class calling methods on the target object corresponding to the injector's methods.
 */
final class WizardVATSettingsFragment$$ViewInjector$1 implements View.OnClickListener {
  final WizardVATSettingsFragment fragment;

  WizardVATSettingsFragment$$ViewInjector$1(WizardVATSettingsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Forwards clicks on the tax-payer checkbox to the fragment.
   */
  @Override public void onClick(View view) {
    fragment.onClick(view);
  }
}
