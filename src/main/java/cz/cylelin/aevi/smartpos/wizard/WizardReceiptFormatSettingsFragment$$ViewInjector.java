/*
 * Wires a WizardReceiptFormatSettingsFragment to its layout in a fixed order: header, then footer,
 * then logo, each looked up through the given Finder, cast to its field's type and stored before
 * the next lookup. reset undoes only the field assignments, so the two calls are meant to be
 * paired around the views' lifetime.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.view.View;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Binds the header and footer fields and the logo view, as the fragment's @InjectView fields
 * declare, and routes logo clicks to onClickLogo (@OnClick). A missing view fails fast.
 */
public class WizardReceiptFormatSettingsFragment$$ViewInjector {
  public static void inject(Finder finder, final WizardReceiptFormatSettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.receipt_header);
    if (view == null) {
      throw new IllegalStateException("Required view 'receipt_header' for field 'headerEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.headerEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.receipt_footer);
    if (view == null) {
      throw new IllegalStateException("Required view 'receipt_footer' for field 'footerEditText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.footerEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.logo_layout);
    if (view == null) {
      throw new IllegalStateException("Required view 'logo_layout' for field 'logoView' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast is unchecked here, so a view with this id of another class fails with
    // ClassCastException rather than the IllegalStateException above.
    target.logoView = (ReceiptLogoView) view;
    // target is final so the anonymous listener can capture it, and each click hands the clicked
    // view on.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.onClickLogo(v);
      }
    });
  }

  /**
   * Only nulls the three fields so the fragment stops holding the views; the click listener set by
   * inject stays attached to the logo view.
   */
  public static void reset(WizardReceiptFormatSettingsFragment target) {
    target.headerEditText = null;
    target.footerEditText = null;
    target.logoView = null;
  }
}
