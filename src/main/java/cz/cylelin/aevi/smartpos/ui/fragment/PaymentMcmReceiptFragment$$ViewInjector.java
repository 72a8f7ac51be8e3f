/*
 * Binds the receipt fragment's view fields to views found under a layout root, and attaches click
 * listeners. inject looks up each id through the Finder in a fixed order. It throws
 * IllegalStateException as soon as a required view is missing, then casts the view to the field's
 * widget type and stores it on the target. Three of the views also get a listener that routes
 * clicks to onButtonClick. reset nulls all eight fields, so the fragment keeps no view references
 * once its views are torn down.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class PaymentMcmReceiptFragment$$ViewInjector {
  /**
   * source is the root passed to Views.inject. A failure partway through leaves the fields bound
   * before it already set on the target.
   */
  public static void inject(Views.Finder finder, final PaymentMcmReceiptFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231023' for field 'receipt' was not found. If this field binding is optional add '@Optional'.");
    }
    // Throws ClassCastException if the view at this id is not a ReceiptView.
    target.receiptView = (ReceiptView) view;
    view = finder.findById(source, R.id.text_price);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231150' for field 'price' was not found. If this field binding is optional add '@Optional'.");
    }
    target.priceView = (TextView) view;
    view = finder.findById(source, R.id.lbl_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231153' for field 'state' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateView = (TextView) view;
    view = finder.findById(source, R.id.layout_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231151' for field 'stateLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateLayout = (LinearLayout) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231151' for method 'onButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // The state layout serves both as a field and as the finish-payment tap target, through
    // listener $1.
    view.setOnClickListener(new PaymentMcmReceiptFragment$$ViewInjector$1(target));
    view = finder.findById(source, R.id.ico_pay_right);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231154' for field 'right' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateIcon = (ImageView) view;
    view = finder.findById(source, R.id.loadingProgressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230856' for field 'progressBar' was not found. If this field binding is optional add '@Optional'.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.btn_send_receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231191' for field 'sendReceipt' was not found. If this field binding is optional add '@Optional'.");
    }
    // Stored as a plain View with no cast, so any view type is accepted for the send and print
    // buttons.
    target.sendReceiptButton = view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231191' for method 'onButton' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(new PaymentMcmReceiptFragment$$ViewInjector$2(target));
    view = finder.findById(source, R.id.btn_print_receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231192' for field 'printReceipt' was not found. If this field binding is optional add '@Optional'.");
    }
    target.printReceiptButton = view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231192' for method 'onButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // Listener $3 is the last binding. Its case in onButtonClick prints the receipt through the
    // host.
    view.setOnClickListener(new PaymentMcmReceiptFragment$$ViewInjector$3(target));
  }

  /**
   * Clears every bound field. Listeners already set on the views are not removed here.
   */
  public static void reset(PaymentMcmReceiptFragment target) {
    target.receiptView = null;
    target.priceView = null;
    target.stateView = null;
    target.stateLayout = null;
    target.stateIcon = null;
    target.progressBar = null;
    target.sendReceiptButton = null;
    target.printReceiptButton = null;
  }
}
