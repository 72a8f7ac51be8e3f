/*
 * Binds InventoryFragment's grid and empty-state text view by ID from the given source, and throws
 * IllegalStateException if either is not found; reset nulls both fields.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class InventoryFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.ui.fragment.InventoryFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.items_list_gridview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230985' for field 'gridView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.gridView = (GridView) view;

    // android.R.id.empty is a platform ID, so the inflated layout must contain a view with that
    // ID.
    view = finder.findById(source, android.R.id.empty);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908292' for field 'emptyView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.emptyView = (TextView) view;
  }

  /**
   * After this runs, inject must run again before gridView or emptyView are read.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.InventoryFragment target) {
    target.gridView = null;
    target.emptyView = null;
  }
}
