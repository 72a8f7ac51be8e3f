/*
 * Binds the view with id fragment_container from the given source to the fragmentContainer field
 * of BaseActivity, and clears that field again in reset.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.view.View;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class BaseActivity$$ViewInjector {
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.ui.activity.BaseActivity target, Object source) {
  View view;
    view = finder.findById(source, R.id.fragment_container);
    // The binding is required: a layout without the container fails here with
    // IllegalStateException.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230808' for field 'fragmentContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.fragmentContainer = view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.ui.activity.BaseActivity target) {
    target.fragmentContainer = null;
  }
}
