/*
 * Binds the dashboard fragment's two grid rows, warning text and label to views found by resource
 * id in a given source, and reset clears those bindings again.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

import butterknife.Views.Finder;

public class DashboardFragment$$ViewInjector {
  /**
   * Looks up the four views in field order and casts each to its widget type. The first id that
   * finds no view throws IllegalStateException, so fields assigned before it stay set while later
   * ones keep their old values. A view of another widget type ends in ClassCastException.
   */
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.ui.fragment.DashboardFragment target, Object source) {
    View view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.dashboard_grid_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230908" + "' for field 'row1' was not found. If this field binding is optional add '@Optional'.");
    }
    target.row1 = (android.widget.TableRow) view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.dashboard_grid_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230909" + "' for field 'row2' was not found. If this field binding is optional add '@Optional'.");
    }
    target.row2 = (android.widget.TableRow) view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.warning_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230828" + "' for field 'warningText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.warningText = (android.widget.TextView) view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230910" + "' for field 'poweredLabel' was not found. If this field binding is optional add '@Optional'.");
    }
    target.poweredLabel = (android.widget.TextView) view;
  }

  /**
   * Undoes inject by setting all four bound fields back to null; target must not be null.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.DashboardFragment target) {
    target.row1 = null;
    target.row2 = null;
    target.warningText = null;
    target.poweredLabel = null;
  }
}
