/*
 * Finds the text_receipt_type view under source and stores it as receiptTypeTv on the receipt row
 * holder, throwing IllegalStateException if the id is missing. reset sets that field back to null.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class TransactionsReceiptListAdapter$ReceiptViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final TransactionsReceiptListAdapter$ReceiptViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.text_receipt_type);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231194" + "' for field 'receiptTypeTv' was not found. If this field binding is optional add '@Optional'.");
    }
    // A view of another type with this id fails the cast.
    target.receiptTypeTv = (TextView) view;
  }

  public static void reset(TransactionsReceiptListAdapter$ReceiptViewHolder target) {
    target.receiptTypeTv = null;
  }
}
