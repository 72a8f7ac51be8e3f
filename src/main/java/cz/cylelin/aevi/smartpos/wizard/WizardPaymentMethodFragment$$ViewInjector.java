/*
 * Binds the cards and MCM checkboxes of WizardPaymentMethodFragment from the source view, and
 * clears both references in reset.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class WizardPaymentMethodFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.wizard.WizardPaymentMethodFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.credit_cards_checkbox);
    // Each id is required: a missing view stops binding with IllegalStateException, so a failed
    // cards lookup leaves mcmCheckbox unbound too.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231125' for field 'cardsCheckbox' was not found. If this field binding is optional add '@Optional'.");
    }
    target.cardsCheckbox = (android.widget.CheckBox) view;

    view = finder.findById(source, R.id.mcm_checkbox);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231126' for field 'mcmCheckbox' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mcmCheckbox = (android.widget.CheckBox) view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.wizard.WizardPaymentMethodFragment target) {
    // Once reset has run, the fragment's process does nothing, because it checks mcmCheckbox for
    // null.
    target.cardsCheckbox = null;
    target.mcmCheckbox = null;
  }
}
