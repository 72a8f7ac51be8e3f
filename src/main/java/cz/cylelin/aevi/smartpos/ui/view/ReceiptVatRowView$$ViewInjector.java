/*
 * Binds the vatRate, withoutVat, vat and withVat text views of a receipt row, found through a
 * Views.Finder, and reset clears them. The first missing id throws IllegalStateException naming
 * the field, and bindings made before it stay assigned.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ReceiptVatRowView$$ViewInjector
{
  public static void inject(Views.Finder finder, final ReceiptVatRowView rowView, Object source)
  {
    View vatRateView = finder.findById(source, R.id.vat_rate);
    if (vatRateView == null)
      throw new IllegalStateException("Required view with id '2131231173' for field 'vatRate' was not found. If this field binding is optional add '@Optional'.");
    rowView.vatRate = ((TextView)vatRateView);
    View withoutVatView = finder.findById(source, R.id.vat_without_vat);
    if (withoutVatView == null)
      throw new IllegalStateException("Required view with id '2131231174' for field 'withoutVat' was not found. If this field binding is optional add '@Optional'.");
    rowView.withoutVat = ((TextView)withoutVatView);
    View vatView = finder.findById(source, R.id.vat);
    if (vatView == null)
      throw new IllegalStateException("Required view with id '2131231175' for field 'vat' was not found. If this field binding is optional add '@Optional'.");
    // Each cast to TextView throws ClassCastException for a view of another type under the id.
    rowView.vat = ((TextView)vatView);
    View withVatView = finder.findById(source, R.id.vat_with_vat);
    if (withVatView == null)
      throw new IllegalStateException("Required view with id '2131231176' for field 'withVat' was not found. If this field binding is optional add '@Optional'.");
    rowView.withVat = ((TextView)withVatView);
  }

  /**
   * Clearing these leaves the row's setters throwing NullPointerException until inject runs again.
   */
  public static void reset(ReceiptVatRowView rowView)
  {
    rowView.vatRate = null;
    rowView.withoutVat = null;
    rowView.vat = null;
    rowView.withVat = null;
  }
}
