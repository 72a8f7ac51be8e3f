/*
 * Binds LicenceActivity's agree and disagree buttons from the source by resource id and attaches
 * click listeners that forward to LicenceActivity.onClick. BaseActivity's bindings are applied
 * first, in inject and in reset alike.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class LicenceActivity$$ViewInjector {
  public static void inject(Views.Finder finder, LicenceActivity target, Object source) {
    cz.cylelin.aevi.smartpos.ui.activity.BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findById(source, R.id.continueBtn);
    if (view == null) {
      // A missing view fails the whole injection with IllegalStateException rather than leaving
      // the field null.
      throw new IllegalStateException("Required view with id '" + "2131230826" + "' for field 'continueBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    // The continueBtn view is stored as agreeButton, and cancelBtn below as disagreeButton;
    // onClick tells the two apart by comparing against these references.
    target.agreeButton = (android.widget.Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230826" + "' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new LicenceActivity$$ViewInjector$1(target)
    );
    view = finder.findById(source, R.id.cancelBtn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230825" + "' for field 'cancelBtn' was not found. If this field binding is optional add '@Optional'.");
    }
    target.disagreeButton = (android.widget.Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230825" + "' for method 'onClick' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new LicenceActivity$$ViewInjector$2(target)
    );
  }

  public static void reset(LicenceActivity target) {
    // Clears the two button fields after the base class's reset, so the activity holds no view
    // references.
    cz.cylelin.aevi.smartpos.ui.activity.BaseActivity$$ViewInjector.reset(target);
    target.agreeButton = null;
    target.disagreeButton = null;
  }
}
