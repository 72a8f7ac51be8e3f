/*
 * Binds the country fragment's spinner from the inflated view, throwing IllegalStateException when
 * the layout lacks it. reset clears that field again.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;
import android.widget.Spinner;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

// Generated code from Butter Knife. Do not modify!
public class WizardCountrySettingsFragment$$ViewInjector {
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.wizard.WizardCountrySettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.countries_spinner);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231131' for field 'countriesSpinner' was not found. If this field binding is optional add '@Optional'.");
    }
    target.countriesSpinner = (Spinner) view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.wizard.WizardCountrySettingsFragment target) {
    // Only the fragment's reference is dropped; the view itself is left untouched.
    target.countriesSpinner = null;
  }
}
