/*
 * Binds ReceiptLogoView's progress indicator, logo image and hint label from the source by
 * resource id, throwing IllegalStateException when any of the three is missing. reset clears the
 * same three fields. ReceiptLogoView calls Views.inject in onFinishInflate, so these fields stay
 * null until inflation ends.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class ReceiptLogoView$$ViewInjector {
  public static void inject(Views.Finder finder, ReceiptLogoView target, Object source) {

    View view;
    view = finder.findById(source, R.id.loadingProgressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230856" + "' for field 'progressImageIndicator' was not found. If this field binding is optional add '@Optional'.");
    }
    target.progressIndicator = view;
    view = finder.findById(source, R.id.logo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131231169" + "' for field 'logoImageView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The logo view must be an ImageView, otherwise the cast throws.
    target.logoImageView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230910" + "' for field 'hint' was not found. If this field binding is optional add '@Optional'.");
    }
    target.hintView = view;
  }

  public static void reset(ReceiptLogoView target) {
    target.progressIndicator = null;
    target.logoImageView = null;
    target.hintView = null;
  }
}
