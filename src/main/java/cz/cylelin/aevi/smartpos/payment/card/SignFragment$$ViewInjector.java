/*
 * Binds the signature screen onto a SignFragment after the AbstrStateLayoutFragment injector has
 * run. Four views are stored into the fragment's fields. The clear and OK buttons only get
 * listeners, which forward to the fragment's onClick. A missing view throws IllegalStateException,
 * and reset nulls the four stored fields after the parent's reset.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.ui.view.SignatureView;
import cz.cylelin.aevi.smartpos.vf.cz.R;

public class SignFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.payment.card.SignFragment target, Object source) {
    cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment$$ViewInjector.inject(finder, target, source);
    
    View view;
    view = finder.findById(source, R.id.signature_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231047' for field 'signatureView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.signatureView = (SignatureView) view;
    view = finder.findById(source, R.id.layout_customer_signature_wrapper);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231044' for field 'signatureLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    // Kept as a plain View; SignFragment renders this wrapper to a bitmap when OK is pressed and
    // resizes it on tablets.
    target.signatureLayout = view;
    view = finder.findById(source, R.id.text_signature_price);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231045' for field 'transactionInfoPrice' was not found. If this field binding is optional add '@Optional'.");
    }
    target.priceText = (TextView) view;
    view = finder.findById(source, R.id.text_signature_transaction_id);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231046' for field 'transactionInfoId' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionIdText = (TextView) view;
    // The clear and OK buttons are not kept in fields; SignFragment.onClick tells them apart by
    // their ids.
    view = finder.findById(source, R.id.btn_clear);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230830' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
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
    view = finder.findById(source, R.id.btn_ok);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230999' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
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
   * Only the four fields are cleared; the button listeners remain attached.
   */
  public static void reset(cz.cylelin.aevi.smartpos.payment.card.SignFragment target) {
    cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment$$ViewInjector.reset(target);
    target.signatureView = null;
    target.signatureLayout = null;
    target.priceText = null;
    target.transactionIdText = null;
  }
}
