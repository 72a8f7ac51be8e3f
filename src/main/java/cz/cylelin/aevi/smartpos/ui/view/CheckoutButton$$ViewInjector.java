/*
 * Binds the four child views that CheckoutButton needs, found through a Views.Finder in the given
 * source, and reset clears them again. Each lookup that returns null throws IllegalStateException
 * naming the field, so a layout without one of these ids fails when the button is inflated rather
 * than later with a NullPointerException. Views found before the failing one stay assigned.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class CheckoutButton$$ViewInjector
{
  public static void inject(Views.Finder finder, final CheckoutButton button, Object source)
  {
    View nothingSelectedView = finder.findById(source, R.id.empty_cart_drawer_layout);
    if (nothingSelectedView == null) {
      throw new IllegalStateException("Required view with id '2131230883' for field 'nothingSelected' was not found. If this field binding is optional add '@Optional'.");
    }
    button.nothingSelected = nothingSelectedView;
    View sumLayoutView = finder.findById(source, R.id.amount_layout);
    if (sumLayoutView == null) {
      throw new IllegalStateException("Required view with id '2131230884' for field 'sumLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    button.sumLayout = sumLayoutView;
    View backgroundView = finder.findById(source, R.id.background);
    if (backgroundView == null) {
      throw new IllegalStateException("Required view with id '2131230882' for field 'background' was not found. If this field binding is optional add '@Optional'.");
    }
    button.background = backgroundView;
    View amountView = finder.findById(source, R.id.amount_label);
    if (amountView == null) {
      throw new IllegalStateException("Required view with id '2131230886' for field 'amount' was not found. If this field binding is optional add '@Optional'.");
    }
    // Only this binding is cast, to TextView, so a view of another type under this id throws
    // ClassCastException.
    button.amountLabel = ((TextView)amountView);
  }

  /**
   * After this, the button's methods throw NullPointerException until inject runs again.
   */
  public static void reset(CheckoutButton button)
  {
    button.nothingSelected = null;
    button.sumLayout = null;
    button.background = null;
    button.amountLabel = null;
  }
}
