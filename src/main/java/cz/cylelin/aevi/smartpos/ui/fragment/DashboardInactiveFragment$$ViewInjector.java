/*
 * Looks up views by id in the given source through the Finder and assigns them to the fragment's
 * package-visible fields. inject must run before the fragment reads those fields, and reset clears
 * them again once the caller no longer needs the views.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;

import butterknife.Views.Finder;

/**
 * Binds the three required views of the inactive dashboard layout, as its @InjectView fields
 * declare. A missing view fails fast with IllegalStateException.
 */
public class DashboardInactiveFragment$$ViewInjector {
  /**
   * Binding runs in a fixed order, text first and then the MCM and ICMP buttons; the first missing
   * id throws, leaving the later fields unassigned.
   */
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.ui.fragment.DashboardInactiveFragment target, Object source) {
    View view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.overview_text);
    if (view == null) {
      throw new IllegalStateException("Required view 'overview_text' for field 'text' was not found. If this field binding is optional add '@Optional'.");
    }
    // The casts assume the layout holds a TextView and two Buttons under these ids; any other view
    // type fails with ClassCastException.
    target.text = (android.widget.TextView) view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.btn_activate_mcm);
    if (view == null) {
      throw new IllegalStateException("Required view 'btn_activate_mcm' for field 'activateMcmButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.activateMcmButton = (android.widget.Button) view;
    view = finder.findById(source, cz.cylelin.aevi.smartpos.vf.cz.R.id.btn_activate_icmp);
    if (view == null) {
      throw new IllegalStateException("Required view 'btn_activate_icmp' for field 'activateIcmpButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.activateIcmpButton = (android.widget.Button) view;
  }

  /**
   * Only nulls the three fields; the views themselves are not touched.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.DashboardInactiveFragment target) {
    target.text = null;
    target.activateMcmButton = null;
    target.activateIcmpButton = null;
  }
}
