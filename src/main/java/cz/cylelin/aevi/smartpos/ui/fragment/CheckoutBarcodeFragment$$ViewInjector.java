/*
 * Wires the barcode fragment's views. inject first lets the parent injector bind the inherited
 * fields on the same target, then requires the camera container as scanContainer. reset undoes
 * both in the same parent-first order.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Views.Finder;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class CheckoutBarcodeFragment$$ViewInjector {
  public static void inject(Finder finder, cz.cylelin.aevi.smartpos.ui.fragment.CheckoutBarcodeFragment target, Object source) {
    cz.cylelin.aevi.smartpos.ui.fragment.CheckoutFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.camera_container);
    // A missing container fails fast here, so scanContainer is never left null for onCreateView.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230945' for field 'scanContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.scanContainer = (FrameLayout) view;
  }

  public static void reset(cz.cylelin.aevi.smartpos.ui.fragment.CheckoutBarcodeFragment target) {
    cz.cylelin.aevi.smartpos.ui.fragment.CheckoutFragment$$ViewInjector.reset(target);
    target.scanContainer = null;
  }
}
