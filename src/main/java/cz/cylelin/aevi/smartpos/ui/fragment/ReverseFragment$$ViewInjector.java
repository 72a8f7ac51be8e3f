/*
 * Binds the reversal screen's confirm and cancel buttons, and the two text views for the
 * transaction id and amount, from a layout root onto the fragment. Each lookup throws
 * IllegalStateException naming the missing field, and binding stops at the first missing view, so
 * earlier fields stay assigned. No listeners are attached here; the fragment wires its own. reset
 * nulls the same four fields.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ReverseFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final ReverseFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.btn_confirm);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230943' for field 'confirmButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.confirmButton = (Button) view;
    view = finder.findById(source, R.id.btn_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230942' for field 'cancelButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.cancelButton = (Button) view;
    view = finder.findById(source, R.id.edit_text_transaction_id);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231058' for field 'transactionId' was not found. If this field binding is optional add '@Optional'.");
    }
    // Any TextView subclass passes this cast.
    target.transactionId = (TextView) view;
    view = finder.findById(source, R.id.edit_text_transaction_amount);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231059' for field 'transactionAmount' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionAmount = (TextView) view;
  }

  public static void reset(ReverseFragment target) {
    target.confirmButton = null;
    target.cancelButton = null;
    target.transactionId = null;
    target.transactionAmount = null;
  }
}
