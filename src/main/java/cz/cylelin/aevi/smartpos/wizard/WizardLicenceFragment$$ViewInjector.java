/*
 * Binds the licence WebView of WizardLicenceFragment from the given source view, and clears it
 * again in reset.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class WizardLicenceFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.wizard.WizardLicenceFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.webview);
    // A missing webview id fails at once with IllegalStateException instead of leaving licence
    // null for later use.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231123' for field 'licence' was not found. If this field binding is optional add '@Optional'.");
    }
    target.licence = (android.webkit.WebView) view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.wizard.WizardLicenceFragment target) {
    target.licence = null;
  }
}
