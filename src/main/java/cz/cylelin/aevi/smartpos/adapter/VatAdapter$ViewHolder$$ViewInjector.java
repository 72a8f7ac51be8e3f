/*
 * Finds a VAT row's text_value TextView and remove ImageButton under source and stores them in the
 * VatAdapter$ViewHolder fields, throwing IllegalStateException when either id is missing. reset
 * nulls both fields.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class VatAdapter$ViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final VatAdapter$ViewHolder target, Object source) {
    View view;
    // valueTextView is looked up first, so if both ids are missing, the error names it and
    // removeBtn stays unset.
    view = finder.findById(source, R.id.text_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230928" + "' for field 'valueTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.valueTextView = (TextView) view;
    view = finder.findById(source, R.id.remove);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230894" + "' for field 'removeBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    target.removeBtn = (ImageButton) view;
  }

  public static void reset(VatAdapter$ViewHolder target) {
    target.valueTextView = null;
    target.removeBtn = null;
  }
}
