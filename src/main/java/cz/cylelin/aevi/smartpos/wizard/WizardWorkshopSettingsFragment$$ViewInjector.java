/*
 * Binds the seven view fields of the workshop settings fragment from an inflated layout, and
 * clears them again. inject looks up each id through the finder in source, throws
 * IllegalStateException if a view is absent, and casts it into the matching fragment field. reset
 * nulls those same fields so the fragment stops holding its views. Butterknife's Views.inject,
 * called by the fragment's createView right after inflation, routes to inject.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class WizardWorkshopSettingsFragment$$ViewInjector {
  /**
   * Lookups run in field order and fail fast, so the first missing id throws while fields bound
   * before it stay set and later ones stay null. Each cast assumes the layout element has the
   * declared widget type; any other type raises ClassCastException.
   */
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.wizard.WizardWorkshopSettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.editCompanyName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231138' for field 'companyNameEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.companyNameEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    view = finder.findById(source, R.id.editICO);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231139' for field 'icoEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.icoEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    view = finder.findById(source, R.id.editDIC);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231141' for field 'dicEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.dicEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    view = finder.findById(source, R.id.editStreet);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231142' for field 'streetEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.streetEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    view = finder.findById(source, R.id.editCity);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231144' for field 'cityEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.cityEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    view = finder.findById(source, R.id.editPostalCode);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231143' for field 'postalCodeEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.postalCodeEditText = (cz.cylelin.aevi.smartpos.ui.view.KeyboardHiddenEditText) view;
    // The table row is bound like the text fields so the fragment can show or hide the whole DIC
    // row.
    view = finder.findById(source, R.id.dic_tableRow);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231140' for field 'dicTableRow' was not found. If this field binding is optional add '@Optional'.");
    }
    target.dicTableRow = (android.widget.TableRow) view;
  }

  /**
   * Nulls exactly the fields inject sets. A field added to inject must be added here too, or it
   * keeps its view after reset.
   */
  public static void reset(cz.cylelin.aevi.smartpos.wizard.WizardWorkshopSettingsFragment target) {
    target.companyNameEditText = null;
    target.icoEditText = null;
    target.dicEditText = null;
    target.streetEditText = null;
    target.cityEditText = null;
    target.postalCodeEditText = null;
    target.dicTableRow = null;
  }
}
