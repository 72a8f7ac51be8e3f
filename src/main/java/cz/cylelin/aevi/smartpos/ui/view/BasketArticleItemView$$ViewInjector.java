/*
 * Binds the five child views of a BasketArticleItemView to its fields by resource id, and clears
 * them again. inject finds each id through the finder in the given source and casts the result to
 * the field's type. reset sets the same five fields back to null. inject must run before the item
 * view uses its child views, and after reset those fields stay null until inject runs again.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.vf.cz.R;

// Generated code from Butter Knife. Do not modify!
public class BasketArticleItemView$$ViewInjector {
  /**
   * Each lookup throws IllegalStateException at once when the id is missing from source, so a
   * layout without one of these ids fails here rather than leaving a null field.
   */
  public static void inject(Views.Finder finder, BasketArticleItemView target, Object source) {
    View view;
    view = finder.findById(source, R.id.text_item_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131230890" + "' for field 'textViewName' was not found. If this field binding is optional add '@Optional'.");
    }
    target.nameView = (TextView) view;

    view = finder.findById(source, R.id.text_item_count);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131230891" + "' for field 'textViewCount' was not found. If this field binding is optional add '@Optional'.");
    }
    // The count field is cast to KeyboardHiddenEditText, so the view at that id must be of that
    // type or the cast throws ClassCastException.
    target.countView = (KeyboardHiddenEditText) view;

    view = finder.findById(source, R.id.text_item_measurement_unit);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131230892" + "' for field 'textViewMeasurementUnit' was not found. If this field binding is optional add '@Optional'.");
    }
    target.measurementUnitView = (TextView) view;

    view = finder.findById(source, R.id.text_item_price_total);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131230893" + "' for field 'textViewPriceTotal' was not found. If this field binding is optional add '@Optional'.");
    }
    target.priceTotalView = (TextView) view;

    view = finder.findById(source, R.id.remove);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131230894" + "' for field 'removeButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.removeButton = (ImageButton) view;

  }

  public static void reset(BasketArticleItemView target) {
    target.nameView = null;
    target.countView = null;
    target.measurementUnitView = null;
    target.priceTotalView = null;
    target.removeButton = null;
  }
}
