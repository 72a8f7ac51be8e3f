/*
 * Binds the MCM payment fragment's views from a layout source to its fields and sends
 * repeat-button clicks to the fragment's onButton. inject finds each view by resource id through
 * the Finder, casts it to the field's widget type, and throws IllegalStateException as soon as a
 * required view is missing. reset sets the eight fields that inject fills back to null, so the
 * fragment's view fields can't be used again until inject runs again.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class PaymentMcmFragment$$ViewInjector {
  /**
   * The target's package-private view fields are written directly; in the fragment, source is the
   * inflated root view.
   */
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment target, Object source) {
    // One variable is reused for every lookup, so each null check tests only the view just
    // searched for.
    View view;
    view = finder.findById(source, R.id.image_qr);
    // A missing view stops the whole binding with an exception; fields assigned before it stay
    // set.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231053' for field 'qrImage' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast throws ClassCastException if the layout puts a different widget type under this id.
    target.qrImage = (ImageView) view;
    view = finder.findById(source, R.id.text_transaction_id);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231054' for field 'trId' was not found. If this field binding is optional add '@Optional'.");
    }
    target.trId = (TextView) view;
    view = finder.findById(source, R.id.text_price);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231150' for field 'price' was not found. If this field binding is optional add '@Optional'.");
    }
    target.price = (TextView) view;
    view = finder.findById(source, R.id.lbl_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231153' for field 'state' was not found. If this field binding is optional add '@Optional'.");
    }
    target.state = (TextView) view;
    view = finder.findById(source, R.id.layout_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231151' for field 'stateLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.ico_pay_right);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231154' for field 'right' was not found. If this field binding is optional add '@Optional'.");
    }
    target.right = (ImageView) view;
    view = finder.findById(source, R.id.loadingProgressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230856' for field 'progressBar' was not found. If this field binding is optional add '@Optional'.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.btn_payment_repeat);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231190' for field 'repeatPayment' was not found. If this field binding is optional add '@Optional'.");
    }
    target.repeatPayment = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231190' for method 'onButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // The repeat button gets this listener, so its taps reach onButton, which chooses an action by
    // the view id.
    view.setOnClickListener(
      new cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment$$ViewInjector$1(target)
    );
  }

  /**
   * Only the view fields are cleared; the click listener already set on the button is left in
   * place.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.PaymentMcmFragment target) {
    target.qrImage = null;
    target.trId = null;
    target.price = null;
    target.state = null;
    target.stateLayout = null;
    target.right = null;
    target.progressBar = null;
    target.repeatPayment = null;
  }
}
