/*
 * Binds six views of an AbstrStateLayoutFragment's layout to its package-private fields by
 * resource id, and reset clears them again. Binding fails fast with IllegalStateException at the
 * first id that is not found, leaving the fields bound before it set.
 */
package cz.cylelin.aevi.smartpos.payment.card;

import android.view.View;
import android.widget.TextView;

import butterknife.Views.Finder;

public class AbstrStateLayoutFragment$$ViewInjector {
  /**
   * Views are looked up through the finder in source, in a fixed order; each missing view stops
   * the binding with an exception naming the field.
   */
  public static void inject(Finder finder, final cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131231150);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231150' for field 'price' was not found. If this field binding is optional add '@Optional'.");
    }
    target.priceView = (TextView) view;

    view = finder.findById(source, 2131231151);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231151' for field 'stateLine' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateLine = view;

    view = finder.findById(source, 2131231153);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231153' for field 'stateLabel' was not found. If this field binding is optional add '@Optional'.");
    }
    target.stateLabel = (TextView) view;

    view = finder.findById(source, 2131231154);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231154' for field 'rightArrow' was not found. If this field binding is optional add '@Optional'.");
    }
    target.rightArrow = view;

    view = finder.findById(source, 2131230856);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230856' for field 'rightProgressBar' was not found. If this field binding is optional add '@Optional'.");
    }
    target.progressBar = view;

    view = finder.findById(source, 2131231149);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231149' for field 'priceLine' was not found. If this field binding is optional add '@Optional'.");
    }
    target.priceLine = view;

  }

  /**
   * Sets all six fields to null; AbstrStateLayoutFragment.applyLayout checks priceView, so
   * afterwards it only stores values instead of touching views.
   */
  public static void reset(cz.cylelin.aevi.smartpos.payment.card.AbstrStateLayoutFragment target) {
    target.priceView = null;
    target.stateLine = null;
    target.stateLabel = null;
    target.rightArrow = null;
    target.progressBar = null;
    target.priceLine = null;
  }
}
