/*
 * Binds the receipt screen's views onto a ReceiptFragment and sends their clicks to its single
 * onClick method. inject first runs the AbstrStateLayoutFragment injector. It then looks up each
 * view in source through the finder, stores it into a package-visible field of the target and,
 * where needed, attaches a listener. Any missing view stops the binding with an
 * IllegalStateException. reset clears the same fields after the parent's reset, so the pair must
 * match the fields a ReceiptFragment uses.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.view.View;
import android.widget.Button;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.ReceiptView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ReceiptFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.payment.card.ReceiptFragment target, Object source) {
    // The parent binding runs before the receipt views, so inherited fields are already set when
    // this method goes on to bind its own.
    cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment$$ViewInjector.inject(finder, target, source);
    
    View view;
    view = finder.findById(source, R.id.btn_send_receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231191' for field 'send' was not found. If this field binding is optional add '@Optional'.");
    }
    target.sendButton = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231191' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    // The send, print, repeat and state-line listeners all call the same target.onClick, which
    // tells the views apart by reference or by id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClick(
            view
          );
        }
      }
    );
    view = finder.findById(source, R.id.btn_print_receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231192' for field 'print' was not found. If this field binding is optional add '@Optional'.");
    }
    target.printButton = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231192' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClick(
            view
          );
        }
      }
    );
    view = finder.findById(source, R.id.receipt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231023' for field 'receiptView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast to ReceiptView fails with ClassCastException if the layout puts a different view
    // type under this id.
    target.receiptView = (ReceiptView) view;
    view = finder.findById(source, R.id.btn_payment_repeat);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231190' for field 'repeatPaymentButton' was not found. If this field binding is optional add '@Optional'.");
    }
    // Stored as a plain View without a cast, so any widget type works here, unlike the Button
    // fields above.
    target.repeatButton = view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231190' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClick(
            view
          );
        }
      }
    );
    // The state-line view only gets a click listener here; no field of this class is assigned from
    // it.
    view = finder.findById(source, R.id.layout_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231151' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClick(
            view
          );
        }
      }
    );
  }
  
  /**
   * Nulls exactly the four fields set by inject; the click listeners stay on the views.
   */
  public static void reset(cz.cylelin.aevi.smartpos.payment.card.ReceiptFragment target) {
    cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment$$ViewInjector.reset(target);
    target.sendButton = null;
    target.printButton = null;
    target.receiptView = null;
    target.repeatButton = null;
  }
}
