/*
 * Binds TransactionsListActivity's view fields from its layout, after first binding the fields
 * BaseActivity declares. Each of the three ids is required. A missing view throws
 * IllegalStateException naming the id and the field, and the fields after it stay unbound.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.view.View;

import butterknife.Views;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class TransactionsListActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.transactions.history.TransactionsListActivity target, Object source) {
    // Base class fields are bound first, so a failure there stops before any of these three are
    // looked up.
    cz.cylelin.aevi.smartpos.ui.activity.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.sliding_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
      + R.id.sliding_layout + "' for field 'slidingUpPanel' was not found. If this field binding is optional add '@Optional'.");
    }
    target.slidingUpPanel = (SlidingUpPanelLayout) view;
    view = finder.findById(source, R.id.api14_do_not_cover);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
      + R.id.api14_do_not_cover + "' for field 'api14ActionBarCoverView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.api14ActionBarCoverView = view;
    view = finder.findById(source, R.id.fragment_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
      + R.id.fragment_container + "' for field 'transactionsListContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.transactionsListContainer = view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.transactions.history.TransactionsListActivity target) {
    // Clears the base class fields first, then nulls these three so the activity no longer holds
    // its views.
    cz.cylelin.aevi.smartpos.ui.activity.BaseActivity$$ViewInjector.reset(target);
    target.slidingUpPanel = null;
    target.api14ActionBarCoverView = null;
    target.transactionsListContainer = null;
  }
}
