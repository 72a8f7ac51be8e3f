/*
 * Looks up the eight row views of a transaction list item under source and stores them in the
 * matching TransactionsListAdapter$ViewHolder fields: five TextViews and three ImageViews. reset
 * clears the same eight fields to null. The holder's constructor calls Views.inject, which by
 * ButterKnife's naming convention reaches inject here, so the fields are filled before the
 * holder's first bind runs. Each lookup is required, and the first missing id aborts with an
 * IllegalStateException, leaving every later field unset.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class TransactionsListAdapter$ViewHolder$$ViewInjector {
  /**
   * Steps run in field order, and a throw at any step keeps the fields already assigned, since
   * nothing is rolled back. The casts assume the layout declares each id on a TextView or
   * ImageView; another widget type raises ClassCastException.
   */
  public static void inject(Views.Finder finder, final TransactionsListAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.text_amount);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231085" + "' for field 'amountTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.amountTextView = (TextView) view;
    view = finder.findById(source, R.id.text_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231086" + "' for field 'dateTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.dateTextView = (TextView) view;
    view = finder.findById(source, R.id.text_state);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231091" + "' for field 'stateTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateTextView = (TextView) view;
    view = finder.findById(source, R.id.text_tranction_type);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231089" + "' for field 'transactionTypeTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionTypeTextView = (TextView) view;
    view = finder.findById(source, R.id.text_reference);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231088" + "' for field 'referenceTextView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.referenceTextView = (TextView) view;
    view = finder.findById(source, R.id.transaction_state_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231084" + "' for field 'viewStateImage' was not found. If this field binding is optional add '@Optional'.");
    }
    // From here on the lookups target ImageViews, so these ids must be image widgets in the row
    // layout.
    target.viewStateImage = (ImageView) view;
    view = finder.findById(source, R.id.transaction_type_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231090" + "' for field 'transactionTypeImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionTypeImage = (ImageView) view;
    view = finder.findById(source, R.id.payment_method_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231087" + "' for field 'paymentMethodImage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.paymentMethodImage = (ImageView) view;
  }

  /**
   * Drops the holder's references to all eight views, after which a bind on that holder would
   * throw NullPointerException until inject runs again.
   */
  public static void reset(TransactionsListAdapter$ViewHolder target) {
    target.amountTextView = null;
    target.dateTextView = null;
    target.stateTextView = null;
    target.transactionTypeTextView = null;
    target.referenceTextView = null;
    target.viewStateImage = null;
    target.transactionTypeImage = null;
    target.paymentMethodImage = null;
  }
}
