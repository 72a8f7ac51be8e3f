/*
 * Binds the refund screen's confirm button, cancel button and calculator view from a layout root
 * onto the fragment's fields. It throws IllegalStateException naming the field as soon as one is
 * missing. reset nulls the same three fields. No listeners are attached here; the fragment sets
 * its own in setupViews.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.CalculatorView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class RefundFragment$$ViewInjector {
  /**
   * Lookups run in a fixed order, so a missing calculator still leaves both buttons assigned.
   */
  public static void inject(Views.Finder finder, final RefundFragment target, Object source) {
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
    view = finder.findById(source, R.id.calculator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230940' for field 'calculator' was not found. If this field binding is optional add '@Optional'.");
    }
    target.calculator = (CalculatorView) view;
  }

  public static void reset(RefundFragment target) {
    target.confirmButton = null;
    target.cancelButton = null;
    target.calculator = null;
  }
}
