/*
 * Binds the fragment's three view fields by looking up ids in an inflated layout through a
 * Views.Finder, and attaches a click listener to the tax-payer checkbox that forwards clicks to
 * the fragment's onClick. reset nulls the same three fields.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * A class containing all view injection code corresponding to the WizardVATSettingsFragment class.
 * Automatically generated, do not modify manually.
 */
public class WizardVATSettingsFragment$$ViewInjector {
  /**
   * Each id is looked up in source in turn. A missing view stops the binding with
   * IllegalStateException, so fields bound before the failure stay set and later ones stay
   * unchanged.
   */
  public static void inject(Views.Finder finder, final WizardVATSettingsFragment fragment, Object source) {
    View view;
    view = finder.findById(source, R.id.vat_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231136' for field 'vatItemsListView' was not found. If this field binding is optional add '@Optional'.");
    }
    fragment.vatListView = (ListView) view;

    view = finder.findById(source, R.id.vat_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231012' for field 'vatLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    fragment.vatLayout = (ViewGroup) view;

    view = finder.findById(source, R.id.is_dph_payer_checkbox);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231135' for field 'vatTaxPayer' was not found. If this field binding is optional add '@Optional'.");
    }
    fragment.vatTaxPayerCheckbox = (CheckedTextView) view;

    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231135' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    // The listener holds the fragment, so each click on the checkbox reaches
    // WizardVATSettingsFragment.onClick with the clicked view.
    view.setOnClickListener(
      new WizardVATSettingsFragment$$ViewInjector$1(fragment)
    );
  }

  /**
   * Clears only the fields inject assigned; the click listener set on the checkbox is left in
   * place.
   */
  public static void reset(WizardVATSettingsFragment fragment) {
    fragment.vatListView = null;
    fragment.vatLayout = null;
    fragment.vatTaxPayerCheckbox = null;
  }
}
