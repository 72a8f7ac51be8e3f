/*
 * Binds the widgets of a CalculatorView to its package-visible fields and unbinds them again.
 * inject looks up each required view by resource id through the given finder, casts it to the
 * field's declared type and stores it on the target. reset sets the same twenty-one fields back to
 * null. CalculatorView's setup and click handling read these fields, so they must be bound before
 * that code runs.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.view.View;

import butterknife.Views;

public class CalculatorView$$ViewInjector {
  /**
   * Lookups run in a fixed order, and the first id that is not found throws IllegalStateException.
   * Fields bound before that point keep their new views, and later ones keep whatever they held. A
   * view of the wrong class fails with ClassCastException at its cast instead.
   */
  public static void inject(Views.Finder finder, final cz.cylelin.aevi.smartpos.ui.view.CalculatorView target, Object source) {
    // view is reused for every lookup; its value matters only between a findById call and the null
    // check and cast that follow it.
    View view;
    view = finder.findById(source, 2131231195);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231195' for field 'amountText' was not found. If this field binding is optional add '@Optional'.");
    }
    // The field must be the nested AmountEditText, because CalculatorView's editing logic calls
    // its cursor and number-under-cursor helpers. A plain EditText at this id would fail at the
    // cast.
    target.amountText = (cz.cylelin.aevi.smartpos.ui.view.CalculatorView.AmountEditText) view;

    view = finder.findById(source, 2131231209);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231209' for field 'btnDecimalPoint' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnDecimalPoint = (android.widget.Button) view;

    view = finder.findById(source, 2131230901);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230901' for field 'btnPlus' was not found. If this field binding is optional add '@Optional'.");
    }
    // ActionFactory.onClick appends the first character of an operator button's text, so the
    // label, not the field, decides which symbol is inserted.
    target.btnPlus = (android.widget.Button) view;

    view = finder.findById(source, 2131230900);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230900' for field 'btnMinus' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnMinus = (android.widget.Button) view;

    view = finder.findById(source, 2131231201);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231201' for field 'btnMultiply' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnMultiply = (android.widget.Button) view;

    view = finder.findById(source, 2131231205);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231205' for field 'btnDivide' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnDivide = (android.widget.Button) view;

    view = finder.findById(source, 2131231211);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231211' for field 'btnEqual' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnEqual = (android.widget.Button) view;

    view = finder.findById(source, 2131231210);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231210' for field 'btnNumber0' was not found. If this field binding is optional add '@Optional'.");
    }
    // The pressed digit is taken from the button's label as charAt(0) - '0' (label "7" gives 7),
    // not from which of these fields holds the button.
    target.btnNumber0 = (android.widget.Button) view;

    view = finder.findById(source, 2131231206);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231206' for field 'btnNumber1' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber1 = (android.widget.Button) view;

    view = finder.findById(source, 2131231207);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231207' for field 'btnNumber2' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber2 = (android.widget.Button) view;

    view = finder.findById(source, 2131231208);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231208' for field 'btnNumber3' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber3 = (android.widget.Button) view;

    view = finder.findById(source, 2131231202);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231202' for field 'btnNumber4' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber4 = (android.widget.Button) view;

    view = finder.findById(source, 2131231203);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231203' for field 'btnNumber5' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber5 = (android.widget.Button) view;

    view = finder.findById(source, 2131231204);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231204' for field 'btnNumber6' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber6 = (android.widget.Button) view;

    view = finder.findById(source, 2131231198);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231198' for field 'btnNumber7' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber7 = (android.widget.Button) view;

    view = finder.findById(source, 2131231199);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231199' for field 'btnNumber8' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber8 = (android.widget.Button) view;

    view = finder.findById(source, 2131231200);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231200' for field 'btnNumber9' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnNumber9 = (android.widget.Button) view;

    view = finder.findById(source, 2131231197);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231197' for field 'btnCe' was not found. If this field binding is optional add '@Optional'.");
    }
    // setButtonListeners matches this button by R.id.btn_ce and skips the thin typeface and text
    // fitting for it, while still giving it the click listener.
    target.btnCe = (android.widget.Button) view;

    view = finder.findById(source, 2131231196);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231196' for field 'imgDel' was not found. If this field binding is optional add '@Optional'.");
    }
    // imgDel is an ImageView, not a Button, so the recursive Button scan in setButtonListeners
    // never attaches a listener to it. CalculatorView's constructor sets its click listener
    // directly.
    target.imgDel = (android.widget.ImageView) view;

    view = finder.findById(source, 2131230972);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230972' for field 'currencySpinner' was not found. If this field binding is optional add '@Optional'.");
    }
    // setupCurrencySpinner sets the adapter and initial selection on this field right after
    // inflation, so a failed lookup here would surface before any currency logic runs.
    target.currencySpinner = (android.widget.Spinner) view;

    view = finder.findById(source, 2131230884);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230884' for field 'amountLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    // getRemainingWeight subtracts the weights of this layout's visible children, other than
    // amountText, from its weightSum. For example, weightSum 10 with a visible child of weight 3
    // leaves 7 for amountText.
    target.amountLayout = (android.widget.LinearLayout) view;
  }

  /**
   * After reset, any CalculatorView method that dereferences these fields, such as deleteDigit or
   * getSelectedCurrency, throws NullPointerException until inject runs again.
   */
  public static void reset(cz.cylelin.aevi.smartpos.ui.view.CalculatorView target) {
    target.amountText = null;
    target.btnDecimalPoint = null;
    target.btnPlus = null;
    target.btnMinus = null;
    target.btnMultiply = null;
    target.btnDivide = null;
    target.btnEqual = null;
    target.btnNumber0 = null;
    target.btnNumber1 = null;
    target.btnNumber2 = null;
    target.btnNumber3 = null;
    target.btnNumber4 = null;
    target.btnNumber5 = null;
    target.btnNumber6 = null;
    target.btnNumber7 = null;
    target.btnNumber8 = null;
    target.btnNumber9 = null;
    target.btnCe = null;
    target.imgDel = null;
    target.currencySpinner = null;
    target.amountLayout = null;
  }
}
